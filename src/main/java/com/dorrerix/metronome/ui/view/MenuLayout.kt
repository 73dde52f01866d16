package com.dorrerix.metronome.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A group of menu rows, one under another, in the order they are added.
 */
class MenuLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun addMenuItem(item: MenuItemView) {
        addView(item, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun getMenu(index: Int): MenuItemView = getChildAt(index) as MenuItemView
}
