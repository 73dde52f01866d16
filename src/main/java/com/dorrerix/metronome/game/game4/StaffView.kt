/*
 * Draws one four-beat bar of rhythm on a five-line staff and grades a player's pitch input against
 * a moving playhead. setData loads the notes and clears all progress. onLayout fixes the staff's
 * vertical position, and onDraw paints bar lines, staff lines, then notes, rests and beams beat by
 * beat. startPlayback sweeps playheadX across the bar, redrawing as rests are passed and grading
 * as missed any note whose window closes with no input, while judgeNote grades each input against
 * the next ungraded note in list order. The score property combines the hit count and timing
 * accuracy gathered along the way.
 */
package com.dorrerix.metronome.game.game4

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import com.dorrerix.metronome.R

import app.score.Note
import app.score.Note.NoteDuration
import app.score.Score

import util.BitmapUtil
import util.UnitUtil

import logging.AppLogger

import kotlin.math.abs

/**
 * 看谱选音
 */
class StaffView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val staffInset = UnitUtil.dp(context, 7)
    private val staffMargin = UnitUtil.dp(context, 20)
    private val lineWidth = UnitUtil.dp(context, 1).toFloat()
    /**
     * Distance between adjacent staff lines; note heads are scaled to this height, so it sets the
     * size of the whole staff.
     */
    private val lineSpacing = UnitUtil.dp(context, 11).toFloat()
    /**
     * Y of the top staff line, set in onLayout.
     */
    private var staffTop = 0f
    private val notePaint = Paint().apply {
        color = Color.BLACK
        strokeWidth = lineWidth
        isAntiAlias = true
    }

    var notes = emptyList<Note>()
    private val noteHeadBitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_meta_quarter)
    private val flagBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_meta_8)
    private val eighthRestBitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_rest_8)
    private val quarterRestBitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_rest_4)
    private val stemPaint = Paint().apply {
        color = Color.BLACK
        strokeWidth = UnitUtil.dp(context, 2).toFloat()
        isAntiAlias = true
    }
    /**
     * X of every rest drawn in the current frame; onDraw clears it, drawRest refills it, and
     * playback walks it to redraw as the playhead passes each rest.
     */
    private val restPositions = mutableListOf<Float>()

    private val hitColor = ContextCompat.getColor(context, R.color.game_right)
    private val missColor = ContextCompat.getColor(context, R.color.game_wrong)
    /**
     * Index of the next note judgeNote will grade; notes are graded strictly in list order.
     */
    private var clickIndex = 0
    private var hitCount = 0
    private var accuracySum = 0.0
    /**
     * Hits give up to 60 points and timing accuracy up to 40, e.g. 3 hits of 4 notes gives 45 note
     * points. With no notes both quotients are NaN, which toInt turns into 0.
     */
    val score: Score get() {
        val noteScore = hitCount.toFloat() / notes.size * 100 * 0.6
        val accuracyScore = accuracySum.toFloat() / notes.size * 100 * 0.4
        return Score(noteScore.toInt(), accuracyScore.toInt())
    }

    /**
     * The width inside the margins is split into five slots, and the bar spans x from beatWidth to
     * 5 * beatWidth, one slot per beat.
     */
    private val beatWidth: Float
        get() = (width - staffMargin * 2) / 5

    private var playheadX = 0f
    private var animator: ValueAnimator? = null

    private var highlightIndex = 0

    /**
     * Left boundary of beat index 0..3, so beat 0 starts at one beatWidth.
     */
    fun beatX(index: Int): Float = beatWidth * (index + 1)

    fun noteLeft(note: Note): Float = noteX(note) - lineSpacing / 78 * 94 / 2

    fun drawRest(
        canvas: Canvas,
        xPos: Float,
        type: NoteDuration,
    ) {
        // A rest takes the hit colour once the playhead is past its centre; playback invalidates
        // at that moment so this check runs again.
        val isHighlighted = playheadX > xPos

        restPositions.add(xPos)
        val color = if (isHighlighted) hitColor else Color.BLACK
        notePaint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

        fun drawRest(
            bitmap: Bitmap,
            baseSize: Int
        ) {
            val height = UnitUtil.dp(context, baseSize)
            val width = height / bitmap.height * bitmap.width
            // Centred on xPos horizontally and on the view vertically; this.height is the view's
            // height, because the local height shadows it.
            canvas.drawBitmap(
                bitmap,
                BitmapUtil.bounds(bitmap),
                RectF(
                    xPos - width / 2,
                    this.height / 2 - height / 2,
                    xPos + width / 2,
                    this.height / 2 + height / 2
                ),
                notePaint
            )
            notePaint.colorFilter = null
        }

        // Other durations draw nothing, though xPos has already been recorded.
        when (type) {
            NoteDuration.Quarter -> drawRest(quarterRestBitmap, 30)
            NoteDuration.Eighth -> drawRest(eighthRestBitmap, 20)
            else -> {}
        }
    }

    fun drawNote(canvas: Canvas, note: Note, drawTail: Boolean = true): PointF {
        val noteColor = note.color
        notePaint.colorFilter = PorterDuffColorFilter(noteColor, PorterDuff.Mode.SRC_IN)
        stemPaint.colorFilter = PorterDuffColorFilter(noteColor, PorterDuff.Mode.SRC_IN)
        val noteHeadWidth =
            lineSpacing / noteHeadBitmap.height * noteHeadBitmap.width
        val noteHeadCenterY = lineSpacing

        // Pitch 60 sits lower on the staff than every other note
        val index = if (note.note == 60) 3 else  1

        // The head is centred on the note's start position and scaled to one line gap high.
        val xPos = noteX(note) - noteHeadWidth / 2
        // The head's top sits on the staff line at this index, so it fills the gap below: lines
        // two to three normally, lines four to five for pitch 60.
        val yPos = staffTop + noteHeadCenterY * index
        canvas.drawBitmap(
            noteHeadBitmap,
            BitmapUtil.bounds(noteHeadBitmap),
            RectF(
                xPos, yPos, (xPos + noteHeadWidth), (yPos + lineSpacing)
            ),
            notePaint
        )

        val stemLength = UnitUtil.dp(context, 33)
        val stemX = xPos + noteHeadWidth - UnitUtil.dp(context, 1)
        // The stem ends 7dp above the head's bottom edge, on the head's right side.
        val stemY = yPos + noteHeadCenterY - UnitUtil.dp(context, 7) - stemLength

        canvas.drawLine(stemX, stemY, stemX, stemY + stemLength, stemPaint)
        if (note.lengthType() == NoteDuration.Eighth && drawTail) {
            val rectHeight = UnitUtil.dp(context, 35).toFloat()
            val rectWidth = rectHeight / flagBitmap.height * flagBitmap.width
            canvas.drawBitmap(
                flagBitmap,
                BitmapUtil.bounds(flagBitmap),
                RectF(
                    xPos + noteHeadWidth,
                    stemY,
                    xPos + noteHeadWidth + rectWidth,
                    stemY + rectHeight
                ),
                notePaint
            )
        }
        notePaint.colorFilter = null
        stemPaint.colorFilter = null

        // Top of the stem, which drawBeam uses to anchor the beam.
        return PointF(stemX, stemY)
    }

    fun drawNoteAt(canvas: Canvas, note: Note, position: Int) {
        val xPos = beatX(position)
        // A lone eighth fills half the beat, so an eighth rest fills the other half: after the
        // note if it falls near the beat, on the beat otherwise. The note itself is still placed
        // by its own start, not by position.
        if (note.isNearBeat()) {
            drawNote(canvas, note)
            drawRest(canvas, xPos + beatWidth / 2, NoteDuration.Eighth)
        } else {
            drawRest(canvas, xPos, NoteDuration.Eighth)
            drawNote(canvas, note)
        }
    }

    fun drawQuarterNote(canvas: Canvas, note: Note) {
        drawNote(canvas, note)
    }

    fun drawQuarterRest(canvas: Canvas, position: Int) {
        drawRest(canvas, beatX(position), NoteDuration.Quarter)
    }

    /**
     * Draws only the first and last note, without flags, joined by a 7dp-thick band between their
     * stem tops in the first note's colour.
     */
    fun drawBeam(canvas: Canvas, notes: List<Note>) {
        val p1 = drawNote(canvas, notes.first(), false)
        val p2 = drawNote(canvas, notes.last(), false)
        notePaint.colorFilter =
            PorterDuffColorFilter(notes.first().color, PorterDuff.Mode.SRC_IN)

        val beamPath = Path().apply {
            moveTo(p1.x, p1.y)
            lineTo(p1.x, p1.y + UnitUtil.dp(context, 7))
            lineTo(p2.x, p2.y + UnitUtil.dp(context, 7))
            lineTo(p2.x, p2.y)
            close()
        }
        canvas.drawPath(beamPath, notePaint)
        notePaint.colorFilter = null
    }

    fun drawStaffLines(canvas: Canvas) {
        repeat(5) { i ->
            val y = staffTop + i * lineSpacing
            canvas.drawLine(
                staffMargin + staffInset, y,
                width - staffMargin - staffInset, y,
                notePaint
            )
        }
    }

    fun drawNotes(canvas: Canvas) {
        if (notes.isEmpty()) {
            return
        }

        // Groups are looked up by keys 0..3 only; an empty beat gets a quarter rest, and a beat
        // with more than two notes draws nothing.
        val bars = notes.groupBy { it.bar() }
        repeat(4) { index ->
            val barNotes = bars[index]
            if (barNotes == null || barNotes.isEmpty()) {
                drawQuarterRest(canvas, index)
            } else if (barNotes.size == 1) {
                val note = barNotes.first()
                if (note.lengthType() == NoteDuration.Quarter) {
                    drawQuarterNote(canvas, note)
                } else {
                    drawNoteAt(canvas, note, index)
                }
            } else if (barNotes.size == 2) {
                drawBeam(canvas, barNotes)
            }
        }
    }

    fun drawBarLines(canvas: Canvas) {
        // At each end this draws a staffInset-wide block and a 2dp line with a 2dp gap between
        // them, 54dp tall and centred vertically.
        val barHeight = UnitUtil.dp(context, 54)
        val barTop = (height - barHeight) / 2
        canvas.drawRect(staffMargin, barTop, staffMargin + staffInset, barTop + barHeight, notePaint)
        canvas.drawRect(staffMargin + staffInset + UnitUtil.dp(context, 2), barTop, (staffMargin + staffInset + UnitUtil.dp(context, 2) * 2), barTop + barHeight, notePaint)


        canvas.drawRect(width - staffMargin - staffInset, barTop, width - staffMargin, barTop + barHeight, notePaint)
        canvas.drawRect(width - staffMargin - staffInset - UnitUtil.dp(context, 2) * 2, barTop, width - staffMargin - staffInset - UnitUtil.dp(context, 2), barTop + barHeight, notePaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // drawRest appends on every draw, so without this the list would grow each frame and
        // playback would compare against stale positions.
        restPositions.clear()
        drawBarLines(canvas)
        drawStaffLines(canvas) // 绘制五条谱线
        drawNotes(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Five lines have four gaps, so this centres the staff vertically in the view.
        staffTop = (height - lineSpacing * 4) / 2
    }

    fun leftEdge(note: Note): Double {
        return noteX(note) - halfWidth(note)
    }

    fun halfWidth(note: Note): Double {
        // Half the note's length in beat widths, e.g. a note whose duration equals resolution with
        // beatWidth 100 gives 50; this is the timing tolerance on each side of noteX.
        return 0.5 * note.duration().toFloat() / note.resolution * beatWidth
    }

    fun rightEdge(note: Note): Double {
        return noteX(note) + halfWidth(note)
    }

    fun noteX(note: Note): Float {
        // Maps start ticks across four beats: with start at twice resolution, x is beatWidth + 0.5
        // * 4 * beatWidth = 3 * beatWidth.
        return beatWidth + note.start.toFloat() / (note.resolution * 4) * (beatWidth * 4)
    }

    fun setData(noteList: List<Note>) {
        notes = noteList
        // Sets each note to black in place; the mapped list is discarded.
        noteList.map { it.apply { color = Color.BLACK } }
        playheadX = 0f
        highlightIndex = 0
        clickIndex = 0
        hitCount = 0
        accuracySum = 0.0
        invalidate()
    }

    fun lightUpNext() {
        // Lights notes one at a time in list order and does nothing once all are lit.
        if (highlightIndex == notes.size) {
            return
        }
        val note = notes[highlightIndex]
        note.color = hitColor
        invalidate()
        highlightIndex++
    }

    fun reset() {
        animator?.cancel()
        animator = null
        // Re-applying the same list resets colours, counters and the playhead.
        setData(notes)
    }

    fun startPlayback() {
        var restIndex = 0
        var noteIndex = 0

        // Sweeps the playhead linearly across the bar; restIndex and noteIndex are captured by the
        // listener, and at most one rest and one note advance per frame.
        animator = ValueAnimator.ofFloat(
            beatWidth,
            beatWidth * 5
        ).apply {
            interpolator = LinearInterpolator()
            duration = 2664
            addUpdateListener { animation ->
                playheadX = animation.animatedValue as Float
                if (restIndex < restPositions.size) {
                    val restX = restPositions[restIndex]
                    if (playheadX > restX) {
                        invalidate()
                        restIndex++
                    }
                }

                if (noteIndex < notes.size) {
                    val right = rightEdge(notes[noteIndex])
                    if (playheadX > right) {
                        AppLogger.log("noteIndex: $noteIndex,clickIndex :$clickIndex")
                        // A note passed without input counts as a miss
                        if (noteIndex >= clickIndex) {
                            // Passing 0 as the pitch grades notes[clickIndex]; once the playhead
                            // is past that note's right edge, it is coloured as a miss.
                            judgeNote(0)
                        }
                        noteIndex++
                    }
                }
            }
            start()
        }
    }

    fun judgeNote(midi: Int) {
        if (clickIndex == notes.size) {
            return
        }
        val note = notes[clickIndex]
        // Input inside [leftEdge, rightEdge] is graded by pitch. Input before or after the window
        // marks the note missed, and either way clickIndex moves on, so an early press uses up the
        // next note.
        if (leftEdge(note) <= playheadX && playheadX <= rightEdge(note)) {
            val color = if (midi == note.note) {
                hitCount++
                hitColor
            } else {
                missColor
            }
            note.color = color
            val error = abs(playheadX - noteX(note))
            // Accuracy is added for any in-window input, whether or not the pitch matches: with
            // halfWidth 50 and the playhead 20 from centre it adds 0.6, and a dead-centre input
            // adds 1.
            accuracySum += 1 - (error / halfWidth(note))
        } else {
            note.color = missColor
        }
        invalidate()
        clickIndex++
    }
}
