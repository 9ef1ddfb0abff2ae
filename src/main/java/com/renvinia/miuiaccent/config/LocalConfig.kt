/*
 * Wraps SharedPreferences with typed get and set operators. Exposes the module's settings as
 * properties that read storage on every access and fall back to ConfigCommon defaults when a key
 * is absent. Each operator setter opens its own editor and calls apply(), so every write is
 * asynchronous; edit groups several changes under a single apply().
 */
package com.renvinia.miuiaccent.config

import android.content.SharedPreferences

class LocalConfig(private val sharedPreferences: SharedPreferences) {
    companion object {
        private const val TAG = "LocalConfig"
    }

    operator fun get(key: String, def: Boolean): Boolean =
        sharedPreferences.getBoolean(key, def)

    operator fun get(key: String, def: String): String =
        sharedPreferences.getString(key, def)!!

    operator fun get(key: String, def: Int): Int =
        sharedPreferences.getInt(key, def)

    operator fun get(key: String, def: Float): Float =
        sharedPreferences.getFloat(key, def)

    operator fun set(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    operator fun set(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    operator fun set(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    operator fun set(key: String, value: Float) {
        sharedPreferences.edit().putFloat(key, value).apply()
    }

    /**
     * All changes made in the callback go through one editor and are applied together.
     */
    fun edit(callback: SharedPreferences.Editor.() -> Unit) {
        val editor = sharedPreferences.edit()
        editor.callback()
        editor.apply()
    }

    /**
     * Stored as a ';'-joined string, e.g. "com.miui;com.xiaomi" reads back as two entries, so
     * entries cannot contain ';'. Empty entries are dropped, so an empty string is an empty list.
     */
    val appWhiteList: List<String>
        get() = get("white_list", ConfigCommon.AppWhiteListDefault.joinToString(";")).split(";").filter { it.isNotEmpty() }

    /**
     * Same ';'-joined format and empty-entry handling as appWhiteList.
     */
    val appBlackList: List<String>
        get() = get("black_list", ConfigCommon.AppBlackListDefault.joinToString(";")).split(";").filter { it.isNotEmpty() }

    /**
     * Stored as an Int; the default is the full-alpha replacement color converted from its Long
     * constant.
     */
    var replacementColor: Int
        get() = get("replacement_color", ConfigCommon.ColorReplacementDefault.toInt())
        set(value) {
            this["replacement_color"] = value
        }

    /**
     * Not stored; always returns the built-in blue list.
     */
    val colorList: List<Long>
        get() = ConfigCommon.MiuiBlueColors

    /**
     * Names the generated setter setIsHookOnlyMiuiApps for Java callers.
     */
    @set:JvmName("setIsHookOnlyMiuiApps")
    var isHookOnlyMiuiApps : Boolean
        get() = get("miui_apps_only", true)
        set(value) {
            this["miui_apps_only"] = value
        }

    /**
     * Names the generated setter setIsFirstLaunch for Java callers; reads true until a false value
     * is stored.
     */
    @set:JvmName("setIsFirstLaunch")
    var isFirstLaunch: Boolean
        get() = get("first_launch", true)
        set(value) {
            this["first_launch"] = value
        }
}
