package com.dorrerix.base.utils

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.children
import app.util.setOnSafeClickListener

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

/** The view's width in pixels. */
fun View.setWidth(width: Float) {
    layoutParams = layoutParams.apply { this.width = width.toInt() }
}

/** This many dp in pixels. */
fun Int.dp(context: Context): Float = this * context.resources.displayMetrics.density

/** A click listener that ignores repeated taps within a second. */
fun View.setSafeOnClickListener(onClick: () -> Unit) = setOnSafeClickListener { onClick() }

/** Runs [onDoubleClick] when a second tap follows the first within half a second. */
fun View.setDoubleOnClickListener(onDoubleClick: () -> Unit) {
    var lastClick: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        if (last != null && now - last < 500) {
            lastClick = null
            onDoubleClick()
        } else {
            lastClick = now
        }
    }
}

/** Hides the soft keyboard shown for the focused view. */
fun Activity.closeKeyboard() {
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Hidden, but keeping its place in the layout.
 */
fun View.conceal() {
    visibility = View.INVISIBLE
}

fun View.setWidth(width: Int) = setWidth(width.toFloat())

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels
