/*
 * Recolors apps at runtime through Xposed hooks. In this module's own package, MainActivity.hookMe
 * is made to return true. In every package, a hook after Application.attach reads preferences and
 * initializes the shared companion config. Only if config.shouldFilter accepts the package are
 * color hooks installed on resource lookups, TypedArray.getColor, TextView's setters and
 * constructor, ColorDrawable's constructor and ResourcesImpl.loadDrawable. Each hook passes a
 * color and the package name to config.colorFilter and puts the result back into an argument, a
 * TypedValue or the return value.
 */
package com.renvinia.miuiaccent.bridge

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.util.TypedValue.TYPE_INT_COLOR_ARGB4
import android.util.TypedValue.TYPE_INT_COLOR_ARGB8
import android.util.TypedValue.TYPE_INT_COLOR_RGB4
import android.util.TypedValue.TYPE_INT_COLOR_RGB8
import android.widget.TextView
import com.renvinia.miuiaccent.config.ConfigManager
import com.renvinia.miuiaccent.config.IConfig
import com.renvinia.miuiaccent.config.LocalConfig
import com.renvinia.miuiaccent.config.util.MultiprocessSharedPreferences
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XC_MethodReplacement
import de.robv.android.xposed.XposedHelpers.findAndHookConstructor
import de.robv.android.xposed.XposedHelpers.findAndHookMethod
import de.robv.android.xposed.callbacks.XC_LoadPackage
import java.lang.reflect.Method

class MethodHookXposed : IXposedHookLoadPackage {

    companion object {
        /**
         * As a false constant, it keeps the ColorStateList hook at the end of performHook from
         * being installed.
         */
        private const val FlagAllowReflect = false
        /**
         * One instance per process, shared by every hook below; the attach hook initializes it
         * before any filtering happens.
         */
        val config: IConfig = ConfigManager().config
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleLoadPackage(lpparam: XC_LoadPackage.LoadPackageParam) {
        // 用于启用当前模块
        if (lpparam.packageName == "com.renvinia.miuiaccent") {
            // returnConstant makes hookMe return true without running its own body.
            findAndHookMethod(
                "com.renvinia.miuiaccent.MainActivity",
                lpparam.classLoader,
                "hookMe",
                XC_MethodReplacement.returnConstant(true)
            )
        }
        // Hooked after attach because the Context argument is needed to open the preferences;
        // color hooks are installed only from here, once config holds this process's settings.
        findAndHookMethod(Application::class.java, "attach", Context::class.java, object : XC_MethodHook() {
            override fun afterHookedMethod(param: MethodHookParam) {
                val context: Context = param.args[0] as Context
                val sharedPreferences: SharedPreferences = MultiprocessSharedPreferences.getSharedPreferences(
                    context,
                    "config",
                    Context.MODE_PRIVATE
                )
                config.initialize(LocalConfig(sharedPreferences))
                // Packages that shouldFilter rejects keep their original colors, since no color
                // hook is installed in their process.
                if (!config.shouldFilter(lpparam.packageName)) {
                    return
                }
                performHook(lpparam)
            }
        })
    }

    private fun performHook(lpparam: XC_LoadPackage.LoadPackageParam) {
        // For getResourceValue(resId, density, outValue, resolveRefs) the TypedValue at index 2 is
        // an output that the call fills, so it is filtered after the call returns.
        @Suppress("DEPRECATION")
        findAndHookMethod(
            AssetManager::class.java,
            "getResourceValue",
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            TypedValue::class.java,
            Boolean::class.javaPrimitiveType,
            TypedValueUnwrapperAtPostAction(2, lpparam.packageName)
        )
        // The int that getColor(index, defValue) returns, whether read from the attribute or the
        // default, is filtered after the call.
        findAndHookMethod(
            TypedArray::class.java,
            "getColor",
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            ReturnValueOverride(lpparam.packageName)
        )
        // Index 0 is the int color argument, rewritten before the setter receives it.
        findAndHookMethod(
            TextView::class.java,
            "setTextColor",
            Int::class.javaPrimitiveType,
            ParameterValueOverride(0, lpparam.packageName)
        )
        // Filters the color a ColorDrawable is constructed with, before the constructor runs.
        findAndHookConstructor(
            ColorDrawable::class.java,
            Int::class.javaPrimitiveType,
            ParameterValueOverride(0, lpparam.packageName)
        )
        // Looked up by name through the app's class loader; its TypedValue at index 1 is an input,
        // so it is filtered before loadDrawable reads it.
        findAndHookMethod(
            "android.content.res.ResourcesImpl",
            lpparam.classLoader,
            "loadDrawable",
            Resources::class.java,
            TypedValue::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Resources.Theme::class.java,
            TypedValueUnwrapperAtPreAction(1, lpparam.packageName)
        )
        // Hint colors get the same argument rewrite as setTextColor(int).
        findAndHookMethod(
            TextView::class.java,
            "setHintTextColor",
            Int::class.javaPrimitiveType,
            ParameterValueOverride(0, lpparam.packageName)
        )
        // After the constructor finishes, the filter is applied to whatever single text color the
        // view ended up with; a stateful list is kept, so its per-state colors are not lost.
        findAndHookConstructor(
            TextView::class.java,
            Context::class.java,
            AttributeSet::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            object : XC_MethodHook() {
                override fun afterHookedMethod(param: MethodHookParam) {
                    val view: TextView = param.thisObject as TextView
                    if (!view.textColors.isStateful) view.setTextColor(
                        config.colorFilter(
                            view.currentTextColor,
                            lpparam.packageName
                        )
                    )
                }
            })
        if (FlagAllowReflect) {
            findAndHookMethod(
                TextView::class.java,
                "setTextColor",
                ColorStateList::class.java,
                ColorStateListUnwrapper(0, lpparam.packageName)
            )
        }
    }

    /**
     * Reflects into ColorStateList.getColors and overwrites each entry of the returned IntArray
     * with its filtered value, one colorFilter call per state.
     */
    private class ColorStateListUnwrapper(val parameterIndex: Int, val packageName: String) :
        XC_MethodHook() {
        @Throws(Throwable::class)
        override fun beforeHookedMethod(param: MethodHookParam) {
            val colorStateList: ColorStateList = param.args[parameterIndex] as ColorStateList
            val getColors: Method = colorStateList.javaClass.getDeclaredMethod("getColors")
            getColors.setAccessible(true)
            val stateListColors = getColors.invoke(colorStateList) as IntArray
            for (i in stateListColors.indices) {
                stateListColors[i] = config.colorFilter(stateListColors[i], packageName)
            }
            param.result = colorStateList
        }
    }

    /**
     * Filters a TypedValue argument before the hooked method uses it; only the four integer color
     * types are touched, since for other types data holds something else, such as a resource id or
     * a string index.
     */
    private class TypedValueUnwrapperAtPreAction(val parameterIndex: Int, val packageName: String) :
        XC_MethodHook() {
        @Throws(Throwable::class)
        override fun beforeHookedMethod(param: MethodHookParam) {
            // Get param
            val v: TypedValue = param.args[parameterIndex] as TypedValue
            when (v.type) {
                TYPE_INT_COLOR_ARGB8,
                TYPE_INT_COLOR_ARGB4,
                TYPE_INT_COLOR_RGB8,
                TYPE_INT_COLOR_RGB4
                -> v.data = config.colorFilter(v.data, packageName)
                else -> {}
            }
        }
    }

    /**
     * Same filter as the pre-action variant, but run after the call so it sees the values the
     * method wrote into its output TypedValue.
     */
    private class TypedValueUnwrapperAtPostAction(val parameterIndex: Int, val packageName: String) :
        XC_MethodHook() {
        @Throws(Throwable::class)
        override fun afterHookedMethod(param: MethodHookParam) {
            // Get param
            val v: TypedValue = param.args[parameterIndex] as TypedValue
            when (v.type) {
                TYPE_INT_COLOR_ARGB8,
                TYPE_INT_COLOR_ARGB4,
                TYPE_INT_COLOR_RGB8,
                TYPE_INT_COLOR_RGB4
                -> v.data = config.colorFilter(v.data, packageName)
                else -> {}
            }
        }
    }

    /**
     * Replaces an int argument with its filtered value before the original method runs; the cast
     * relies on the parameter at parameterIndex being an int, as in each use above.
     */
    private class ParameterValueOverride(val parameterIndex: Int, val packageName: String) :
        XC_MethodHook() {
        @Throws(Throwable::class)
        override fun beforeHookedMethod(param: MethodHookParam) {
            param.args[parameterIndex] =
                config.colorFilter(param.args[parameterIndex] as Int, packageName)
        }
    }

    /**
     * Filters the boxed Int the hooked method returned; assigning param.result replaces what the
     * caller receives.
     */
    private class ReturnValueOverride(val packageName: String) : XC_MethodHook() {
        @Throws(Throwable::class)
        override fun afterHookedMethod(param: MethodHookParam) {
            param.result = config.colorFilter(param.result as Int, packageName)
        }
    }

}
