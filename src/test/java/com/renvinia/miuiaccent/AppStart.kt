/*
 * Resolves the launcher activity from the manifest and brings it through Robolectric's lifecycle.
 * It then reads back by id what a user would see, reports any dialogs and the last toast, and
 * renders the whole window into a PNG. NATIVE graphics mode makes the drawing produce real pixels,
 * and the qualifier fixes the screen at 411 by 1150 dp.
 */
package com.renvinia.miuiaccent

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Start (README): launches the manifest's launcher activity as the launcher does, prints what
 * the screen shows and saves target/app-window.png. Not a test: surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1150dp")
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The !! ends the run if the manifest declares no launcher activity, because the lookup
        // then returns null.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup runs create, start, postCreate, resume and visible, so the views are laid out and
        // any dialogs opened at startup already exist.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        val root = activity.window.decorView

        val status = activity.findViewById<TextView>(R.id.sample_text)
        // %08x prints the ARGB int as eight hex digits with alpha first, so 0xFF0D84FF prints as
        // ff0d84ff.
        println("status line: ${status.text} (colour #%08x)".format(status.currentTextColor))
        val field = activity.findViewById<TextView>(R.id.editTextTextAccentColor)
        println("colour field: ${field.text} (enabled: ${field.isEnabled})")
        println("apply button enabled: ${activity.findViewById<Button>(R.id.buttonApplyAccentColor).isEnabled}")
        listOf(R.id.radioButtonAllApps, R.id.radioButtonMiuiAppsOnly).map { activity.findViewById<RadioButton>(it) }
            .forEach { println("radio: ${it.text}${if (it.isChecked) " (checked)" else ""}") }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewColorBlackList)
        // childCount counts only the tiles laid out within the visible height, so it can be lower
        // than the adapter's itemCount.
        println("colour tiles shown: ${list.childCount} of ${list.adapter!!.itemCount}")
        for (i in 0 until list.childCount) {
            val tile = list.getChildAt(i)
            val indicator = tile.findViewById<TextView>(R.id.textViewColorIndicator)
            println("  %s  #%08x  %s  %s".format(indicator.text, indicator.currentTextColor,
                tile.findViewById<TextView>(R.id.textViewColorHex).text, tile.findViewById<TextView>(R.id.textViewColorRGB).text))
        }
        // Dismissed dialogs stay in this list, which is why each line marks a closed one; the ?.
        // covers dialogs that have no message view.
        ShadowDialog.getShownDialogs().forEach {
            println("dialog${if (it.isShowing) "" else " (closed)"}: ${it.findViewById<TextView>(android.R.id.message)?.text}")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and the target folder must
        // already exist there.
        File("target/app-window.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window saved to target/app-window.png")
    }
}
