/*
 * Shared constants: the blue RGB values treated as the stock accent, the default replacement
 * color, and default package lists that decide which apps get filtered.
 */
package com.renvinia.miuiaccent.config

class ConfigCommon {
    companion object {
        const val MiuiBlue: Long = 0x0D84FF

        /**
         * Several entries appear twice; the lists are only searched, so the repeats change no
         * result.
         */
        val MiuiBlueColors: List<Long> = listOf(
            0x0099FF,
            0x30A5FD,
            0x4A90E2,
            0x1C86EE,
            0x0D90FF,
            MiuiBlue,
            0x0097FF,
            0x0F5AC8,
            0x509DEF,

            0x0099FF,
            0x30A5FD,
            0x4A90E2,
            0x1C86EE,
            0x0D90FF,
            MiuiBlue,
            0x0097FF,
            0x2D92FF,
            0x0E83FB
        )

        /**
         * Full-alpha ARGB, unlike the RGB-only blues above; toInt() keeps the same bits as a
         * negative Int.
         */
        const val ColorReplacementDefault: Long = 0xFF39C5BB

        val AppWhiteListDefault = listOf(
            "com.renvinia.miuiaccent",
            "com.android",
            "com.miui",
            "com.xiaomi",
            "name.mikanoshi.customiuizer"
        )


        val AppBlackListDefault = listOf(
            "com.miui.catcherpatch",
            "com.miui.contentcatcher"
        )
    }
}
