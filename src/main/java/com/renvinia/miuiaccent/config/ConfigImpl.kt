/*
 * Filters colors and packages using the user's stored settings. colorFilter replaces colors that
 * look like a stock blue with the stored replacement. shouldFilter decides per package from the
 * stored white and black lists. Until initialize supplies settings, colorFilter uses the default
 * replacement and shouldFilter accepts every package.
 */
package com.renvinia.miuiaccent.config

import com.renvinia.miuiaccent.config.util.colorMerge
import com.renvinia.miuiaccent.config.util.looksLike

class ConfigImpl : IConfig {
    private var localConfig: LocalConfig? = null

    override fun initialize(localConfig: LocalConfig) {
        // Only the first call takes effect; later settings are ignored.
        if (this.localConfig == null) {
            this.localConfig = localConfig
        }
    }

    override fun colorFilter(color: Int, packageName: String): Int {
        // Alpha is dropped for matching, but the full color with alpha is what goes to colorMerge.
        val rgb = color and 0xFFFFFF
        return if (packageName == "com.renvinia.miuiaccent" && rgb.toLong() in ConfigCommon.MiuiBlueColors) {
            //we shouldnt filter miutart
            color
        } else if (ConfigCommon.MiuiBlueColors.any { it.looksLike(rgb.toLong()) }) {
            colorMerge(color, localConfig?.replacementColor ?: ConfigCommon.ColorReplacementDefault.toInt())
        } else color
    }

    override fun shouldFilter(packageName: String): Boolean {
        val localConfig = localConfig ?: return true
        //   1. in white list but not in black list
        if (localConfig.appWhiteList.any { packageName.contains(it) } &&
            localConfig.appBlackList.all { !packageName.contains(it) }) {
            return true
        }
        //   2. in black list
        if (localConfig.appBlackList.any { packageName.contains(it) }) {
            return false
        }
        //   3. not in white list and not in black list
        return !localConfig.isHookOnlyMiuiApps
    }
}
