package com.renvinia.miuiaccent.config.util

import kotlin.math.abs

// Colors look alike when equal, or when red and green differ by less than 100 and blue by less than 50
fun Long.looksLike(argbY: Long): Boolean = this == argbY ||
        (abs(((this and 0xff_00_00) ushr 16) - ((argbY and 0xff_00_00) ushr 16)) < 100
                && abs(((this and 0xff_00) ushr 8) - ((argbY and 0xff_00) ushr 8)) < 100
                && abs((this and 0xff) - (argbY and 0xff)) < 50)

fun colorMerge(aFrom: Int, rgbFrom: Int): Int {
    // Keeps the alpha byte of aFrom and the low 24 RGB bits of rgbFrom, so 0x80FF0000 with
    // 0xFF00FF00 gives 0x8000FF00.
    return aFrom ushr 24 shl 24 or (rgbFrom and 0xffffff)
}
