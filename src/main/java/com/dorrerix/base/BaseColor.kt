package com.dorrerix.base

import android.graphics.Color

/**
 * Colours the base library's dialogs share with the app.
 */
object BaseColor {
    /** The confirm buttons' text colour. */
    val colorAccent: Int = Color.parseColor("#44DCFA")
}
