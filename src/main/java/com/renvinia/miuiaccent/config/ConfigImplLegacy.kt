/*
 * Works from ConfigCommon alone and ignores whatever initialize receives. colorFilter matches a
 * color's RGB part against the stock blues with looksLike and passes the original color plus a
 * target color to colorMerge. shouldFilter applies the default lists by substring match, falls
 * back to a ".miui." check, and writes each decision to the Xposed log.
 */
package com.renvinia.miuiaccent.config

import com.renvinia.miuiaccent.config.util.colorMerge
import com.renvinia.miuiaccent.config.util.looksLike
import de.robv.android.xposed.XposedBridge

// Config that only uses the built-in default lists and colors
class ConfigImplLegacy : IConfig {
    companion object {
        private const val FLAG_LOG_ENABLED = false

        /**
         * Maps every stock blue to the default replacement color.
         */
        private val ColorReplacementTable = object : HashMap<Long, Long>() {
            init {
                putAll(ConfigCommon.MiuiBlueColors.map { it to ConfigCommon.ColorReplacementDefault })
            }

            // Lookup is a linear scan by looksLike rather than exact key equality, so near matches
            // also hit. The first matching entry wins.
            override fun getOrDefault(key: Long, defaultValue: Long): Long {
                entries.forEach {
                    if (it.key.looksLike(key)) return it.value
                }
                return defaultValue
            }
        }
    }

    override fun initialize(localConfig: LocalConfig) {

    }

    override fun colorFilter(color: Int, packageName: String): Int {
        val rgb = color and 0xFFFFFF
        // With no table match, the default is the color itself, so colorMerge receives the same
        // color twice.
        return if (rgb.toLong().looksLike(ConfigCommon.MiuiBlue)) colorMerge(color, ConfigCommon.ColorReplacementDefault.toInt())
        else colorMerge(color, ColorReplacementTable.getOrDefault(rgb.toLong(), color.toLong()).toInt())
    }

    override fun shouldFilter(packageName: String): Boolean {
        //   1. in white list but not in black list
        if (ConfigCommon.AppWhiteListDefault.any { packageName.contains(it) } &&
            ConfigCommon.AppBlackListDefault.all { !packageName.contains(it) }) {
            XposedBridge.log("Accept: $packageName")
            return true
        }
        //   2. in black list
        if (ConfigCommon.AppBlackListDefault.any { packageName.contains(it) }) {
            XposedBridge.log("Decline: $packageName")
            return false
        }
        //   3. not in white list and not in black list
        if (packageName.contains(".miui.")) {
            XposedBridge.log("Generic Accept: $packageName")
            return true
        } else {
            XposedBridge.log("Generic Decline: $packageName")
            return false
        }
    }
}
