/*
 * Instantiates the module's entry classes listed in the xposed_init asset and runs their zygote
 * hooks, then their package-load hooks for one package name. It then attaches a fresh Application
 * so that hooks on attach can act, and prints every member hooked so far. Finally it passes three
 * sample colours through each hooked colour member and prints what comes out.
 */
package com.renvinia.miuiaccent

import android.app.Application
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.IXposedHookZygoteInit
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.callbacks.XC_LoadPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Constructor

/**
 * Start (README): does the Xposed framework's part for the package given as -DpackageName,
 * then makes colour calls through the hooked members as that app would and prints each colour.
 * Not a test: surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner::class)
class ModuleStart {
    @Test
    fun start() {
        val packageName = System.getProperty("packageName") ?: "com.miui.home"
        val context = RuntimeEnvironment.getApplication()
        // The asset holds one class name per line, and blank lines are skipped; each class needs a
        // public no-argument constructor.
        val entries = context.assets.open("xposed_init").bufferedReader().readLines().filter { it.isNotBlank() }
            .map { Class.forName(it).getDeclaredConstructor().newInstance() }
        // Every zygote hook runs before any load hook, and Application.attach runs last.
        entries.filterIsInstance<IXposedHookZygoteInit>().forEach { it.initZygote(IXposedHookZygoteInit.StartupParam()) }
        val lpparam = XC_LoadPackage.LoadPackageParam(packageName, context.classLoader)
        entries.filterIsInstance<IXposedHookLoadPackage>().forEach { it.handleLoadPackage(lpparam) }

        val attach = Application::class.java.getDeclaredMethod("attach", Context::class.java)
        XposedBridge.invokeHooked(attach, Application(), context.baseContext)
        println("$packageName started; hooked members:")
        // Keys come out in the order they were hooked; constructors print as <init> instead of
        // their class name.
        XposedBridge.hookedMembers.keys.forEach { println("  ${it.declaringClass.simpleName}.${if (it is Constructor<*>) "<init>" else it.name}") }
        if (packageName == context.packageName) {
            println("hookMe() gives ${XposedBridge.invokeHooked(MainActivity::class.java.getDeclaredMethod("hookMe"), null)}")
        }

        val textView = TextView(context)
        val setTextColor = TextView::class.java.getMethod("setTextColor", Int::class.java)
        val setHintTextColor = TextView::class.java.getMethod("setHintTextColor", Int::class.java)
        val getColor = TypedArray::class.java.getMethod("getColor", Int::class.java, Int::class.java)
        val colorDrawable = ColorDrawable::class.java.getConstructor(Int::class.java)
        // The inputs are Long literals because 0xFF0D84FF exceeds Int.MAX_VALUE; toInt keeps the
        // low 32 bits, which gives a negative Int.
        for (color in listOf(0xFF0D84FF, 0x801E88E5, 0xFFFF0000).map { it.toInt() }) {
            XposedBridge.invokeHooked(setTextColor, textView, color)
            XposedBridge.invokeHooked(setHintTextColor, textView, color)
            // A null receiver lets invokeHooked construct the object, and the after-callbacks see
            // the new object as thisObject.
            val drawable = XposedBridge.invokeHooked(colorDrawable, null, color) as ColorDrawable
            // The colour goes in as an #aarrggbb attribute string, so TypedArray.getColor parses
            // it through resources instead of receiving an int.
            val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#%08x".format(color)).build()
            val typedArray = context.resources.obtainAttributes(attrs, intArrayOf(android.R.attr.textColor))
            println("#%08x -> setTextColor #%08x, setHintTextColor #%08x, ColorDrawable #%08x, TypedArray.getColor #%08x".format(
                color, textView.currentTextColor, textView.currentHintTextColor, drawable.color,
                XposedBridge.invokeHooked(getColor, typedArray, 0, 0)))
        }
    }
}
