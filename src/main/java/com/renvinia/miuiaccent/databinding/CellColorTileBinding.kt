/*
 * Binds one colour tile's three text views, each found by id once when the tile is inflated, with
 * getRoot returning the inflated tile.
 */
package com.renvinia.miuiaccent.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.renvinia.miuiaccent.R

/**
 * View binding of layout/cell_color_tile.xml, as the Android build would generate it.
 */
class CellColorTileBinding private constructor(private val rootView: View) : ViewBinding {
    val textViewColorIndicator: TextView = rootView.findViewById(R.id.textViewColorIndicator)
    val textViewColorHex: TextView = rootView.findViewById(R.id.textViewColorHex)
    val textViewColorRGB: TextView = rootView.findViewById(R.id.textViewColorRGB)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The caller passes the parent so the tile can take layout params from it; with
         * attachToParent false, the tile comes back unattached.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CellColorTileBinding =
            CellColorTileBinding(inflater.inflate(R.layout.cell_color_tile, parent, attachToParent))
    }
}
