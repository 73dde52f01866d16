package com.dorrerix.base.utils

import android.graphics.Color

/**
 * Every '#' is stripped and one is added back, so "ff0000" and "#ff0000" parse the same.
 */
fun String.toColor(): Int {
    return Color.parseColor("#" + if (this.contains("#")) this.replace("#", "") else this)
}

fun String.toColor(alpha: Int): Int {
    val hex = if (this.contains("#")) this.replace("#", "") else this
    // alpha is a percentage (0-100), converted to a two-digit hex alpha channel
    val alphaHex = ((alpha.toFloat() / 100) * 255).toInt().toString(16).padStart(2, '0')
    // The alpha byte goes first, so hex must be six digits: 50 gives 127, "7f", "#7fff0000".
    return Color.parseColor("#$alphaHex$hex")
}
