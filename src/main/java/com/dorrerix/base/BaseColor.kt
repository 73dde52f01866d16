package com.dorrerix.base

/**
 * Colours the base library's views share with the app's theme.
 */
object BaseColor {
    /** The theme's accent (colorAccent of AppTheme), for confirm buttons. */
    val colorAccent: Int = 0xFFE2A04A.toInt()
}
