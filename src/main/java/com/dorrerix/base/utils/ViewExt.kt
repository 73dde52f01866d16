package com.dorrerix.base.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Hidden, but keeping its place in the layout.
 */
fun View.conceal() {
    visibility = View.INVISIBLE
}

fun View.showIf(show: Boolean) = if (show) visible() else gone()

fun View.setWidth(width: Int) {
    layoutParams = layoutParams.also { it.width = width }
}

/**
 * Sets the given margins in pixels and keeps the others; the view must have margin layout
 * params, as every child of the app's layouts has.
 */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    layoutParams = params
}

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels
