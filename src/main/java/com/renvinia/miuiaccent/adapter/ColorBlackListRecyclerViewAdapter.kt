/*
 * Shows a list of color values as tiles in a RecyclerView, each displaying the color as its text
 * color, as a six-digit hex code and as decimal red, green and blue values. The list is only read
 * by position, never changed.
 */
package com.renvinia.miuiaccent.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.miuiaccent.databinding.CellColorTileBinding

class ColorBlackListRecyclerViewAdapter(
    private val context: Context,
    private val colors: List<Long>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            CellColorTileBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    override fun getItemCount() = colors.size

    /**
     * The RGB label is built by string concatenation, which this lint suppression allows.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ViewHolder) {
            // Setting the top byte to 0xFF makes every color opaque: 0x123456 becomes 0xFF123456,
            // whose hex string ff123456 then loses its alpha pair to leave 123456.
            val intColor = (colors[position] or 0xFF_000000L).toInt()
            val color = Color.valueOf(intColor)
            val hexString = intColor.toUInt().toString(16).substring(2).let {
                "#" + "0".repeat(6 - it.length) + it
            }

            viewBinding.run {
                textViewColorIndicator.setTextColor(intColor)
                textViewColorHex.text = hexString
                textViewColorRGB.text = "R: ${(color.red() * 255f).toInt()}, " +
                        "G: ${(color.green() * 255f).toInt()}, " +
                        "B: ${(color.blue() * 255f).toInt()}"
            }
        }
    }

    class ViewHolder(val viewBinding: CellColorTileBinding) :
        RecyclerView.ViewHolder(viewBinding.root)
}
