/*
 * Holds typed references to the main screen's controls: inflate builds the layout tree with no
 * parent, and the constructor looks up every control by id once, so getRoot and all the fields
 * point into that same tree.
 */
package com.renvinia.miuiaccent.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.renvinia.miuiaccent.R

/**
 * View binding of layout/activity_main.xml, as the Android build would generate it.
 */
class ActivityMainBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each lookup runs once, during construction; an id missing from the layout makes construction
     * fail with a NullPointerException, because these fields are declared non-null.
     */
    val editTextTextAccentColor: EditText = rootView.findViewById(R.id.editTextTextAccentColor)
    val buttonApplyAccentColor: Button = rootView.findViewById(R.id.buttonApplyAccentColor)
    val radioGroup: RadioGroup = rootView.findViewById(R.id.radioGroup)
    val radioButtonAllApps: RadioButton = rootView.findViewById(R.id.radioButtonAllApps)
    val radioButtonMiuiAppsOnly: RadioButton = rootView.findViewById(R.id.radioButtonMiuiAppsOnly)
    val buttonQuestion: Button = rootView.findViewById(R.id.buttonQuestion)
    val recyclerViewColorBlackList: RecyclerView = rootView.findViewById(R.id.recyclerViewColorBlackList)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
