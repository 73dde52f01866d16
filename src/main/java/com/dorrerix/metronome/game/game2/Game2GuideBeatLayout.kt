/*
 * Draws the beat strip for the game 2 guide, picking each note's background by its value and
 * recording one tap per expected note until the list is used up.
 */
package com.dorrerix.metronome.game.game2

import android.content.Context
import android.util.AttributeSet
import com.dorrerix.metronome.R
import com.dorrerix.metronome.game.view.GameBeatLayout
import app.score.Score

class Game2GuideBeatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GameBeatLayout(context, attrs, defStyleAttr) {

    override fun getNoteBackgroundRes(note: Int): Int {
        // Value 60 gets the first-note background; every other value gets the second.
        return if (note == 60) R.drawable.bg_game2_first_note_top else R.drawable.bg_game2_second_note_top
    }

    /**
     * Each call copies the expected note at clickCount with the tapped value into both rows. With
     * three notes, the third tap sets clickCount to 3, calls finish once with correctScore
     * truncated to Int, and later calls return at once.
     */
    fun onNoteClicked(note: Int, finish: (Score) -> Unit) {
        if (clickCount == noteList.size) return

        val c = noteList[clickCount]
        addTopNote(c.copy(note = note))
        addBottomNote(c.copy(note = note))

        syncTopSplitLines()
        syncBottomSplitLines()
        clickCount++

        if (clickCount == noteList.size) finish(Score(correctScore.toInt()))
    }

}
