/*
 * Checks the module's hooks end to end. load mirrors the framework's order of zygote init, package
 * load and Application.attach. Each hooked colour member is then called through
 * XposedBridge.invokeHooked, so the registered callbacks run around it. Settings flow from the
 * app's "config" preferences, written here through LocalConfig or by driving MainActivity, into
 * ConfigImpl, whose shouldFilter decides per package and whose colorFilter rewrites each colour.
 * ConfigImplLegacy is checked on its own, with its built-in lists and a log line per decision.
 */
package com.renvinia.miuiaccent

import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.content.res.ResourcesImpl
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView
import com.renvinia.miuiaccent.bridge.MainXposed
import com.renvinia.miuiaccent.bridge.MethodHookXposed
import com.renvinia.miuiaccent.config.ConfigImpl
import com.renvinia.miuiaccent.config.ConfigImplLegacy
import com.renvinia.miuiaccent.config.LocalConfig
import com.renvinia.miuiaccent.config.util.MultiprocessSharedPreferences
import de.robv.android.xposed.IXposedHookZygoteInit
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.callbacks.XC_LoadPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ModuleTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * This is built anew on each use over the same "config" file that MainActivity writes, so
     * values saved by either side are visible to later reads.
     */
    private val appConfig get() = LocalConfig(context.getSharedPreferences("config", Context.MODE_PRIVATE))
    /**
     * Literals above Int.MAX_VALUE are Longs; toInt keeps their bits, so each field holds the
     * intended ARGB value.
     */
    private val blue = 0xFF0D84FF.toInt()
    private val nearBlue = 0x801E88E5.toInt()
    private val red = 0xFFFF0000.toInt()

    /** The framework's part: zygote, the package's load, then its Application.attach. */
    private fun load(packageName: String) {
        // hookMethod appends to each member's list, so without clearing, a second load in one test
        // would stack callbacks.
        XposedBridge.hookedMembers.clear()
        MainXposed().initZygote(IXposedHookZygoteInit.StartupParam())
        MethodHookXposed().handleLoadPackage(XC_LoadPackage.LoadPackageParam(packageName, context.classLoader))
        val attach = Application::class.java.getDeclaredMethod("attach", Context::class.java)
        XposedBridge.invokeHooked(attach, Application(), context.baseContext)
    }

    /**
     * Returns the colour the view holds after the hooked setTextColor has run, not the argument
     * passed in.
     */
    private fun setTextColor(color: Int) = TextView(context).apply {
        XposedBridge.invokeHooked(TextView::class.java.getMethod("setTextColor", Int::class.java), this, color)
    }.currentTextColor

    @Test
    fun initZygoteMakesSettingsReadThroughTheProvider() {
        MainXposed().initZygote(IXposedHookZygoteInit.StartupParam())
        val preferences = MultiprocessSharedPreferences.getSharedPreferences(context, "config", Context.MODE_PRIVATE)
        // After initZygote the preferences come from the provider rather than the app's own
        // instance, yet a write to the local file still reads back through them.
        assertNotSame(context.getSharedPreferences("config", Context.MODE_PRIVATE), preferences)
        appConfig.replacementColor = red
        assertEquals(red, LocalConfig(preferences).replacementColor)
    }

    @Test
    fun loadPackageHooksHookMeInOwnPackageAndColoursOnlyWhereShouldFilterAccepts() {
        load("com.renvinia.miuiaccent")
        assertEquals(true, XposedBridge.invokeHooked(MainActivity::class.java.getDeclaredMethod("hookMe"), null))
        load("com.miui.contentcatcher")
        // A package that shouldFilter declines gets only the attach hook, with no colour member
        // hooked.
        assertEquals(listOf("attach"), XposedBridge.hookedMembers.keys.map { it.name })
        load("com.example.notes")
        // Under the default MIUI-only scope, this package's colours pass through unchanged.
        assertEquals(blue, setTextColor(blue))
    }

    @Test
    fun colourAndScopeSavedInTheAppReachHookedCalls() {
        Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
            findViewById<EditText>(R.id.editTextTextAccentColor).setText("ec8aaa")
            findViewById<TextView>(R.id.buttonApplyAccentColor).performClick()
            findViewById<TextView>(R.id.radioButtonAllApps).performClick()
        }
        load("com.example.notes")
        // 0x801E88E5 becomes 0x80EC8AAA: the saved ec8aaa replaces the RGB part and the 0x80 alpha
        // stays.
        assertEquals(0x80EC8AAA.toInt(), setTextColor(nearBlue))
    }

    @Test
    fun colourHooksReplaceBluesInEveryHookedMember() {
        load("com.miui.home")
        // With nothing saved, the accent is 0xFF39C5BB, the same colour the app's field shows by
        // default.
        val accent = 0xFF39C5BB.toInt()
        assertEquals(listOf(accent, 0x8039C5BB.toInt(), red), listOf(blue, nearBlue, red).map { setTextColor(it) })
        val view = TextView(context)
        XposedBridge.invokeHooked(TextView::class.java.getMethod("setHintTextColor", Int::class.java), view, blue)
        assertEquals(accent, view.currentHintTextColor)
        val drawable = XposedBridge.invokeHooked(ColorDrawable::class.java.getConstructor(Int::class.java), null, blue)
        assertEquals(accent, (drawable as ColorDrawable).color)
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#0d84ff").build()
        val typedArray = context.resources.obtainAttributes(attrs, intArrayOf(android.R.attr.textColor))
        val getColor = TypedArray::class.java.getMethod("getColor", Int::class.java, Int::class.java)
        // getColor(0, 0) reads index 0 of the one-attribute array, so the hook rewrites a colour
        // that was parsed from resources.
        assertEquals(accent, XposedBridge.invokeHooked(getColor, typedArray, 0, 0))
        val constructor = TextView::class.java.getConstructor(
            Context::class.java, AttributeSet::class.java, Int::class.java, Int::class.java)
        // The four-argument TextView constructor reads textColor from attrs, and the view it
        // builds carries the accent.
        assertEquals(accent, (XposedBridge.invokeHooked(constructor, null, context, attrs, 0, 0) as TextView).currentTextColor)
        val stateful = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.textColor, "@android:color/primary_text_light").build()
        // A textColor that names a colour state list stays stateful and is not flattened to a
        // single colour.
        assertEquals(true, (XposedBridge.invokeHooked(constructor, null, context, stateful, 0, 0) as TextView).textColors.isStateful)
        val value = TypedValue()
        val getResourceValue = AssetManager::class.java.getDeclaredMethod("getResourceValue",
            Int::class.java, Int::class.java, TypedValue::class.java, Boolean::class.java)
        XposedBridge.invokeHooked(getResourceValue, context.assets, R.color.hook_test_color, 0, value, true)
        assertEquals(accent, value.data)
        val loadDrawable = ResourcesImpl::class.java.getDeclaredMethod("loadDrawable", Resources::class.java,
            TypedValue::class.java, Int::class.java, Int::class.java, Resources.Theme::class.java)
        val colorValue = TypedValue().apply { type = TypedValue.TYPE_INT_COLOR_ARGB8; data = blue }
        // The hook changes the TypedValue argument itself, so colorValue.data is checked after the
        // call.
        XposedBridge.invokeHooked(loadDrawable, context.resources.impl, context.resources, colorValue, R.color.hook_test_color, 0, null)
        assertEquals(accent, colorValue.data)
    }

    @Test
    fun colorFilterReplacesNearBluesWithTheSavedAccentKeepingAlpha() {
        appConfig.replacementColor = 0xFFEC8AAA.toInt()
        val config = ConfigImpl().apply { initialize(appConfig) }
        assertEquals(0x80EC8AAA.toInt(), config.colorFilter(nearBlue, "com.miui.home"))
        assertEquals(red, config.colorFilter(red, "com.miui.home"))
        // In the module's own package, exact blue is kept while near blue is still replaced.
        assertEquals(blue, config.colorFilter(blue, "com.renvinia.miuiaccent"))
        assertEquals(0x80EC8AAA.toInt(), config.colorFilter(nearBlue, "com.renvinia.miuiaccent"))
    }

    @Test
    fun shouldFilterTakesWhiteListThenBlackListThenScope() {
        val config = ConfigImpl().apply { initialize(appConfig) }
        val packages = listOf("com.android.settings", "com.miui.catcherpatch", "com.example.notes")
        // With the defaults, com.android.settings is accepted through the white list,
        // com.miui.catcherpatch is refused through the black list, and com.example.notes is
        // refused by the MIUI-only scope.
        assertEquals(listOf(true, false, false), packages.map { config.shouldFilter(it) })
        appConfig["white_list"] = ""
        assertEquals(listOf(false, false, false), packages.map { config.shouldFilter(it) })
        appConfig.isHookOnlyMiuiApps = false
        // All-apps scope accepts settings and notes, but the black list still refuses
        // catcherpatch.
        assertEquals(listOf(true, false, true), packages.map { config.shouldFilter(it) })
        appConfig["black_list"] = ""
        assertEquals(listOf(true, true, true), packages.map { config.shouldFilter(it) })
    }

    @Test
    fun legacyConfigUsesBuiltInListsAndLogsEachDecision() {
        val config = ConfigImplLegacy()
        val packages = listOf("com.xiaomi.market", "com.miui.contentcatcher", "org.miui.tools", "com.example.notes")
        // Each shouldFilter call logs one line under the Xposed tag, in call order, and the next
        // assertion reads those lines back.
        assertEquals(listOf(true, false, true, false), packages.map { config.shouldFilter(it) })
        assertEquals(listOf("Accept: com.xiaomi.market", "Decline: com.miui.contentcatcher",
            "Generic Accept: org.miui.tools", "Generic Decline: com.example.notes"), ShadowLog.getLogsForTag("Xposed").map { it.msg })
        // The legacy colorFilter uses the accent 39c5bb and keeps the 0x80 alpha.
        assertEquals(listOf(0x8039C5BB.toInt(), red), listOf(nearBlue, red).map { config.colorFilter(it, "com.miui.home") })
    }
}
