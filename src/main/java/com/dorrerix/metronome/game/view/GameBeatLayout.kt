/*
 * Lays out two rows of four bar cells, with split markers between the bars. Notes come in through
 * addTopNote and addBottomNote, and each call appends the note to that row's list and then
 * rebuilds the whole row. beatScore and correctScore compare noteList with the bottom notes by
 * position. setData starts a round: it empties both rows, hides every marker and resets the
 * counters. Subclasses supply the drawable used for each note value.
 */
package com.dorrerix.metronome.game.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.GameBeatLayoutBinding
import logging.AppLogger
import app.score.Note
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.visible
import kotlin.math.abs

abstract class GameBeatLayout @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val binding = GameBeatLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    private val noteSize = resources.getDimension(R.dimen.note_size).toInt()

    var noteList = mutableListOf<Note>()

    /**
     * Notes from addBottomNote, in the order they were added. The scores pair them with noteList
     * by index.
     */
    private val bottomNotes = mutableListOf<Note>()
    private val topNotes = mutableListOf<Note>()
    var topLayoutArray = arrayOf(
        binding.beatlayout1,
        binding.beatlayout2,
        binding.beatlayout3,
        binding.beatlayout4
    )
    var topSplitLineArray = arrayOf(
        binding.beatMarker1,
        binding.beatMarker2,
        binding.beatMarker3
    )
    private val bottomLayoutArray = arrayOf(
        binding.beatlayout5,
        binding.beatlayout6,
        binding.beatlayout7,
        binding.beatlayout8
    )
    private val bottomSplitLineArray = arrayOf(
        binding.beatMarker4,
        binding.beatMarker5,
        binding.beatMarker6
    )

    private val fullScore = 100

    fun addBottomNote(note: Note, default: Boolean = false) {
        bottomNotes.add(note)
        renderNotes(bottomLayoutArray, bottomNotes, false, default)
    }

    fun addTopNote(note: Note, default: Boolean = false) {
        topNotes.add(note)
        renderNotes(topLayoutArray, topNotes, true, default)
    }

    /**
     * Clears every cell and redraws the row from the full list, so redrawing after each add gives
     * the same row as adding all the notes at once. The value of bar() is used as the cell index.
     */
    fun renderNotes(layoutArray: Array<LinearLayout>, noteList: List<Note>, top: Boolean, useDefaultBackground: Boolean) {
        layoutArray.forEach { it.removeAllViews() }
        noteList
            .groupBy { it.bar() }
            .forEach { groupItem ->
                if (groupItem.key >= layoutArray.size) return
                val layout = layoutArray[groupItem.key]
                // A bar with 2 to 4 notes gets one cell per note. A bar with more than 4 notes is
                // left empty.
                when (groupItem.value.size) {
                    in 2..4 -> {
                        // 上面没有效果
                        groupItem.value
                            .map { createView(it, useDefaultBackground, if (top) false else groupItem.value.size > 2) }
                            .forEach { layout.addView(it) }
                    }
                    1 -> {
                        // 单个音符：根据是否靠近拍点放在空位的左侧或右侧
                        arrayListOf(createView())
                            .apply {
                                // A note near the beat is inserted at index 0, giving note then
                                // blank. Any other note goes after the blank.
                                add(if (groupItem.value.first().isNearBeat()) 0 else 1, createView(groupItem.value.first(), useDefaultBackground))
                            }
                            .forEach { layout.addView(it) }
                    }
                    else -> {}
                }
            }
    }

    /**
     * Each noteList entry earns up to 1, depending on how close the bottom note at the same index
     * starts, within half its duration. For example, duration 400 gives range 200, and expected
     * start 1000 with played start 1050 earns 1 - 50/200 = 0.75. Entries with no bottom note earn
     * 0. The sum is averaged over noteList and scaled to 100, so an empty noteList gives NaN.
     */
    val beatScore: Double get() {
        return noteList.foldIndexed(0.0) { index, acc, note ->
            (if (index < bottomNotes.size) {
                val range = note.duration().toFloat() * 0.5
                val start = bottomNotes[index].start
                if (start >= note.start - range && start <= note.start + range) {
                    (1 - abs(start - note.start).toFloat() / range).apply { AppLogger.log("getBeatScore: $this") }
                } else {
                    0.0
                }
            } else {
                0.0
            }) + acc
        } / noteList.size * fullScore
    }

    /**
     * Counts the positions where the bottom note's value equals the expected one, then scales the
     * count: 3 of 4 gives 75. An empty noteList divides by 0f and gives NaN.
     */
    val correctScore: Float get() {
        return noteList.foldIndexed(0) { index, acc, note ->
            if (index < bottomNotes.size) {
                acc + if (note.note == bottomNotes[index].note) {
                    1
                } else {
                    0
                }
            } else {
                acc
            }
        } / noteList.size.toFloat() * fullScore
    }

    abstract fun getNoteBackgroundRes(note: Int): Int

    /**
     * The cell has zero width and weight 1, so the cells of a bar share its width equally. With no
     * note it is an empty spacer. Otherwise it centres a square of noteSize, or five sixths of
     * noteSize when small.
     */
    private fun createView(note: Note? = null, useDefaultBackground: Boolean = false, isSmall: Boolean = false): View {
        val layout = RelativeLayout(context)
        LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
            layout.layoutParams = this
        }
        note?.let {
            val view = View(context)
            val size = if (isSmall) {
                (noteSize * 0.8333333f).toInt()
            } else {
                noteSize
            }
            RelativeLayout.LayoutParams(size, size).apply {
                if (useDefaultBackground) {
                    view.setBackgroundResource(R.drawable.icon_blank_01)
                } else {
                    view.setBackgroundResource(getNoteBackgroundRes(it.note))
                }
                addRule(RelativeLayout.CENTER_IN_PARENT)
                view.layoutParams = this
            }
            layout.addView(view)
        }
        return layout
    }

    /**
     * Shows every marker whose index is below some bar in use, so a highest bar k reveals the
     * first min(k, 3) markers. This only shows markers; setData hides them.
     */
    fun syncBottomSplitLines() {
        bottomNotes
            .groupBy { it.bar() }
            .forEach { item ->
                bottomSplitLineArray.forEachIndexed { index, view ->
                    if (index < item.key) {
                        view.visible()
                    }
                }
            }
    }

    fun syncTopSplitLines() {
        topNotes
            .groupBy { it.bar() }
            .forEach { item ->
                topSplitLineArray.forEachIndexed { index, view ->
                    if (index < item.key) {
                        view.visible()
                    }
                }
            }
    }

    private var bottomSplitIndex = 0
    /**
     * Reveals markers one at a time. Once all three are shown it does nothing, until setData
     * resets the index.
     */
    fun showNextBottomSplit() {
        if (bottomSplitIndex >= bottomSplitLineArray.size) return
        bottomSplitLineArray[bottomSplitIndex].visible()
        bottomSplitIndex++
    }

    private var topSplitIndex = 0
    fun showNextTopSplit() {
        if (topSplitIndex >= topSplitLineArray.size) return
        topSplitLineArray[topSplitIndex].visible()
        topSplitIndex++
    }

    var clickCount = 0

    /**
     * Overrides should call super, so that rows, markers and split indexes start empty. The given
     * notes are copied into the existing noteList.
     */
    open fun setData(noteList: List<Note>) {
        clickCount = 0
        topLayoutArray.forEach {
            it.removeAllViews()
        }
        topSplitLineArray.forEach {
            it.gone()
        }
        bottomLayoutArray.forEach {
            it.removeAllViews()
        }
        bottomSplitLineArray.forEach {
            it.gone()
        }
        this.noteList.clear()
        this.noteList.addAll(noteList)
        bottomNotes.clear()
        topNotes.clear()
        topSplitIndex = 0
        bottomSplitIndex = 0
    }
}
