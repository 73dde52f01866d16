/*
 * Shows a horizontal row of dot images and highlights one dot per beat. setCount rebuilds the
 * dots, setBeat selects one of them, and stop resets them all. The init block sets count to 2 but
 * adds no views, so setBeat and stop change nothing until setCount has run.
 */
package com.dorrerix.metronome.metronome.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorrerix.base.utils.getChild
import com.dorrerix.metronome.R
import com.dorrerix.metronome.entity.Beat

class PointerIndicatorLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IndicatorView {

    private val leftMargin = resources.getDimension(R.dimen.dp_4)//子view相邻间的空隙
    private var count: Int = 0//圆点的个数

    init {
        orientation = HORIZONTAL
        count = 2
    }

    override fun setCount(count: Int) {
        this.count = count
        // Old dots are removed first, so calling this again replaces the row rather than adding to
        // it.
        removeAllViews()
        for (i in 0 until count) {
            val view = ImageView(context)
            val lp = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            // The first dot gets no left margin, so the spacing only appears between neighbouring
            // dots.
            if (i != 0) {
                lp.setMargins(leftMargin.toInt(), 0, 0, 0)
            }
            view.setImageResource(R.drawable.indicator_normal)
            addView(view, lp)
        }
    }

    override fun setBeat(beat: Beat) {
        // The beat number wraps around the dots: beat.count 5 with 4 dots selects index 1. A count
        // of 0 makes this modulo throw ArithmeticException.
        val i = beat.count % count
        getChild().forEachIndexed { index, view ->
            val imageView = view as ImageView
            if (index == i) {
                imageView.setImageResource(R.drawable.indicator_selected)
            } else {
                imageView.setImageResource(R.drawable.indicator_normal)
            }
        }
    }

    override fun stop() {
        getChild().forEach { view ->
            val imageView = view as ImageView
            imageView.setImageResource(R.drawable.indicator_normal)
        }
    }
}
