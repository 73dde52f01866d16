package com.dorrerix.base.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 * A short toast near the top of the screen.
 */
fun Context.topToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).apply {
        setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
    }.show()
}
