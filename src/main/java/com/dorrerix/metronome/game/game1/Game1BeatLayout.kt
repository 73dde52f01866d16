/*
 * Beat layout for the first game: setData renders the pattern on the top row, and player taps are
 * matched against it in order. handleClick colours the next top-row note by its original side,
 * appends the tapped note to the bottom row and, after the last expected tap, reports the score
 * through the callback.
 */
package com.dorrerix.metronome.game.game1

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.dorrerix.metronome.R
import com.dorrerix.metronome.game.view.GameBeatLayout
import app.score.Note
import app.score.Score
import androidx.core.view.children
import com.dorrerix.base.utils.visible

class Game1BeatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GameBeatLayout(context, attrs, defStyleAttr) {

    fun handleClick(note: Int, finish: (Score) -> Unit) {
        try {
            // clickCount indexes both the expected note and, among top cells holding a note view,
            // the one to colour; once it reaches noteList.size this lookup throws and the catch
            // ignores the tap.
            val origin = noteList[clickCount]
            topLayoutArray.flatMap { it.children }.map { it as ViewGroup }
                .filter { it.childCount > 0 }[clickCount]
                .getChildAt(0)
                .setBackgroundResource(getNoteBackgroundRes(origin.note))

            val targetNote = origin.copy(note = note)
            addBottomNote(targetNote)
            syncBottomSplitLines()
            clickCount++
            if (clickCount == noteList.size) {
                finish(Score(correctScore.toInt()))
            }
        } catch (e: IndexOutOfBoundsException) {
            // clicks past the last note are ignored
        }
    }

    override fun setData(noteList: List<Note>) {
        super.setData(noteList)

        renderNotes(topLayoutArray, noteList, true, true)
        topSplitLineArray.forEach { it.visible() }
    }

    /**
     * Note 60 gets red_9; any other number gets green_9.
     */
    override fun getNoteBackgroundRes(note: Int) =
        if (note == 60) R.drawable.red_9 else R.drawable.green_9
}
