package com.dorrerix.base.utils

import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Shown when [visible], else gone.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Sets the given margins and keeps the others as they are.
 */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(
        left ?: params.leftMargin,
        top ?: params.topMargin,
        right ?: params.rightMargin,
        bottom ?: params.bottomMargin
    )
    layoutParams = params
}

/**
 * The children in order.
 */
fun ViewGroup.getChild(): Sequence<View> = children

/**
 * Width in pixels, as getDimension gives it.
 */
fun TextView.setWidth(width: Float) {
    this.width = width.toInt()
}

/**
 * Calls [onDoubleClick] when a second click follows the first within the double-tap timeout.
 */
fun View.setDoubleOnClickListener(onDoubleClick: () -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.uptimeMillis()
        if (now - lastClick < ViewConfiguration.getDoubleTapTimeout()) {
            lastClick = 0L
            onDoubleClick()
        } else {
            lastClick = now
        }
    }
}
