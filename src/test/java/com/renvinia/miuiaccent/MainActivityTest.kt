/*
 * Drives MainActivity through Robolectric and checks what the user sees and what lands in the
 * "config" preferences. Each test starts from fresh Robolectric state. start builds a new activity
 * over the same application, so calling it twice in one test acts like relaunching the app with
 * its saved settings. The apply extension types a value and taps the apply button, and message
 * reads the body text of the latest dialog or of a given one.
 */
package com.renvinia.miuiaccent

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.miuiaccent.config.LocalConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val preferences get() = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun message(dialog: Dialog = ShadowDialog.getLatestDialog()) =
        dialog.findViewById<TextView>(android.R.id.message).text

    /**
     * Called with a String, this resolves to this extension rather than Kotlin's scope function
     * apply, which takes a lambda.
     */
    private fun MainActivity.apply(input: String) {
        findViewById<EditText>(R.id.editTextTextAccentColor).setText(input)
        findViewById<TextView>(R.id.buttonApplyAccentColor).performClick()
    }

    @Test
    fun startScreenShowsStatusDefaultsAndAlerts() {
        val activity = start()
        val status = activity.findViewById<TextView>(R.id.sample_text)
        // No Xposed hook runs in a plain start, so the status reports No and the three controls
        // checked below stay disabled.
        assertEquals("模块已激活: No", status.text.toString())
        assertEquals(activity.getColor(R.color.hook_test_color), status.currentTextColor)
        assertEquals("#39c5bb", activity.findViewById<EditText>(R.id.editTextTextAccentColor).text.toString())
        assertTrue(activity.findViewById<RadioButton>(R.id.radioButtonMiuiAppsOnly).isChecked)
        listOf(R.id.radioGroup, R.id.editTextTextAccentColor, R.id.buttonApplyAccentColor)
            .forEach { assertFalse(activity.findViewById<android.view.View>(it).isEnabled) }
        // The inactive-module alert is shown before the first-launch tips, and the list keeps that
        // order.
        assertEquals(listOf("Xposed 模块未启用，程序无法正常工作。", activity.getString(R.string.first_launch_tips)),
            ShadowDialog.getShownDialogs().map { message(it).toString() })
    }

    @Test
    fun firstLaunchTipsShowOnlyOnce() {
        val tips = start().getString(R.string.first_launch_tips)
        // The second start reads what the first one saved, so the tips dialog appears only once
        // across both starts.
        start()
        assertEquals(1, ShadowDialog.getShownDialogs().count { message(it).toString() == tips })
    }

    @Test
    fun colourBlacklistShowsATilePerMiuiBlue() {
        val list = start().findViewById<RecyclerView>(R.id.recyclerViewColorBlackList)
        assertEquals(18, list.adapter!!.itemCount)
        val tile = list.getChildAt(0)
        // For the first tile, 0xFF0099FF splits into R 0x00=0, G 0x99=153 and B 0xFF=255, and
        // shows as #0099ff without its alpha.
        assertEquals(0xFF0099FF.toInt(), tile.findViewById<TextView>(R.id.textViewColorIndicator).currentTextColor)
        assertEquals("#0099ff", tile.findViewById<TextView>(R.id.textViewColorHex).text.toString())
        assertEquals("R: 0, G: 153, B: 255", tile.findViewById<TextView>(R.id.textViewColorRGB).text.toString())
    }

    @Test
    fun applySavesSixHexDigitsWithOrWithoutHashAndShowsThemNextStart() {
        val activity = start()
        activity.apply("#ec8aaa")
        // Six digits are saved as an opaque colour, so #ec8aaa becomes 0xFFEC8AAA.
        assertEquals(0xFFEC8AAA.toInt(), LocalConfig(preferences).replacementColor)
        val alert = message() as Spanned
        // The alert prints all eight digits, alpha included, and colours and bolds its first
        // character in the new colour.
        assertTrue(alert.startsWith("新颜色值: ffec8aaa\n"))
        assertEquals(0xFFEC8AAA.toInt(), alert.getSpans(0, 1, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(Typeface.BOLD, alert.getSpans(0, 1, StyleSpan::class.java).single().style)
        activity.apply("0d84ff")
        assertEquals(0xFF0D84FF.toInt(), LocalConfig(preferences).replacementColor)
        // A new start shows the saved colour as # plus six lowercase digits, with the alpha
        // dropped.
        assertEquals("#0d84ff", start().findViewById<EditText>(R.id.editTextTextAccentColor).text.toString())
    }

    @Test
    fun applyRefusesOtherLengthsAndNonHexDigits() {
        val activity = start()
        // Five digits, a non-hex letter and seven digits each give one toast and save nothing.
        listOf("12345", "gg0000", "#ec8aaa0").forEach { activity.apply(it) }
        assertEquals(3, ShadowToast.shownToastCount())
        assertEquals("颜色值格式必须为：0xffffff", ShadowToast.getTextOfLatestToast())
        assertFalse(preferences.contains("replacement_color"))
    }

    @Test
    fun scopeChoiceIsSavedAndShownNextStart() {
        // Tapping a radio button saves the scope at once, with no apply step.
        start().findViewById<RadioButton>(R.id.radioButtonAllApps).performClick()
        assertFalse(LocalConfig(preferences).isHookOnlyMiuiApps)
        val next = start()
        assertTrue(next.findViewById<RadioButton>(R.id.radioButtonAllApps).isChecked)
        next.findViewById<RadioButton>(R.id.radioButtonMiuiAppsOnly).performClick()
        assertTrue(LocalConfig(preferences).isHookOnlyMiuiApps)
    }

    @Test
    fun questionButtonExplainsMiuiApps() {
        start().findViewById<TextView>(R.id.buttonQuestion).performClick()
        assertTrue(message().contains("com.xiaomi") && message().contains("com.miui.contentcatcher"))
    }

    @Test
    fun menuShowsAboutAndLicenses() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.menu_about)
        assertEquals(activity.getString(R.string.about), message().toString())
        shadowOf(activity).clickMenuItem(R.id.menu_license)
        // The licence dialog places a WebView in AppCompat's custom frame, and
        // lastLoadDataWithBaseURL returns the HTML it was handed.
        val custom = ShadowDialog.getLatestDialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)
        val html = shadowOf(custom.getChildAt(0) as WebView).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("MultiprocessSharedPreferences") && html.contains("LicensesDialog"))
    }
}
