package com.dorrerix.metronome.ui.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dorrerix.base.utils.dp
import com.dorrerix.base.utils.toColor

/**
 * One row of the "My" menu: the title, a note beside it (the bound phone), and on the right a text
 * with an arrow. A tap anywhere on the row runs its listener.
 */
class MenuItemView(context: Context) : LinearLayout(context) {
    private val titleView = TextView(context)
    private val descView = TextView(context)
    private val rightView = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val padding = 16.dp(context).toInt()
        setPadding(padding, padding, padding, padding)
        titleView.setTextColor(Color.WHITE)
        titleView.textSize = 16f
        descView.setTextColor("#AEBDE7".toColor())
        descView.setPadding(padding / 2, 0, 0, 0)
        rightView.setTextColor("#AEBDE7".toColor())
        addView(titleView)
        addView(descView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightView)
        addView(TextView(context).apply {
            text = " >"
            setTextColor(Color.GRAY)
        })
    }

    fun setData(title: String, rightText: String = "", desc: String = "", rightListener: () -> Unit) {
        titleView.text = title
        descView.text = desc
        setRightText(rightText)
        setOnClickListener { rightListener() }
    }

    fun setRightText(text: String) {
        rightView.text = text
    }

    fun setRightTextColor(color: Int) {
        rightView.setTextColor(color)
    }
}
