/*
 * Draws a ring split into count equal arcs with 10° gaps, starting at the left side. It lights the
 * arc for the current beat, red when stressed and blue otherwise, with a blurred pass for glow.
 * setCount, setBeat and stop only store state and invalidate, and onDraw reads that state on the
 * next frame.
 */
package com.dorrerix.metronome.metronome.view

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dorrerix.base.utils.toColor
import com.dorrerix.metronome.R
import com.dorrerix.metronome.entity.Beat

class DiscIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), IndicatorView {

    private var beat: Beat? = null
    private var count = 0

    private val paint by lazy {
        Paint().apply {
            strokeWidth = resources.getDimension(R.dimen.dp_6)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }
    }

    private var radius = 0F
    private var rectF = RectF(0F, 0F, 0F, 0F)
    private val spaceAngle = 10F

    private val blurMaskFilter by lazy {
        BlurMaskFilter(resources.getDimension(R.dimen.dp_7), BlurMaskFilter.Blur.NORMAL)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The ring diameter is 291/350 of the width, so a 700px-wide view gets a radius of 291.
        // The center uses width on both axes, which assumes a square view.
        radius = width.toFloat() / 350 * 291 / 2
        val center = (width / 2).toFloat()
        rectF = RectF(
            center - radius,
            center - radius,
            center + radius,
            center + radius
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A count of zero draws nothing and also avoids dividing by zero below.
        if (count == 0) return
        // With count 4 each arc sweeps 80°, and the arcs start at 185°, 275°, 365° and 455°.
        val sweepAngle = 360F / count - spaceAngle
        for (i in 0 until count) {
            val startAngle = i * (sweepAngle + spaceAngle) + 180 + spaceAngle / 2
            paint.color = "1B1C23".toColor()
            canvas?.drawArc(rectF, startAngle, sweepAngle, false, paint)

            val beat = beat
            // The running beat count wraps around the segments, so beat 5 in a 4-segment ring
            // lights arc 1.
            if (beat != null && beat.count % count == i) {
                paint.color = (if (beat.stressed) "#E96045" else "#6BA5FF").toColor()
                // The blurred copy gives the glow, and the second pass without the filter draws a
                // sharp arc on top of it.
                paint.maskFilter = blurMaskFilter
                canvas?.drawArc(rectF, startAngle, sweepAngle, false, paint)
                paint.maskFilter = null
                canvas?.drawArc(rectF, startAngle, sweepAngle, false, paint)
            }
        }
    }

    override fun setCount(count: Int) {
        this.count = count
        invalidate()
    }

    override fun setBeat(beat: Beat) {
        this.beat = beat
        invalidate()
    }

    override fun stop() {
        beat = null
        invalidate()
    }
}
