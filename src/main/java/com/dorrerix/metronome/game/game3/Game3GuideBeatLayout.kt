/*
 * Runs a guided round: each click copies the next reference note with the tapped pitch onto both
 * rows and resyncs the split lines. The last click reports correctScore through finish.
 */
package com.dorrerix.metronome.game.game3

import android.content.Context
import android.util.AttributeSet
import app.score.Score
import com.dorrerix.metronome.R
import com.dorrerix.metronome.game.view.GameBeatLayout

class Game3GuideBeatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    GameBeatLayout(context, attrs, defStyleAttr) {

    fun click(note: Int, finish: (Score) -> Unit) {
        // clickCount indexes noteList directly, so callers must stop clicking once finish has run.
        val n = noteList[clickCount]
        addTopNote(n.copy(note = note))
        addBottomNote(n.copy(note = note))
        syncTopSplitLines()
        syncBottomSplitLines()
        clickCount += 1
        if (clickCount == noteList.size)
            finish(
                Score(
                    correctScore.toInt()
                )
            )
    }

    override fun getNoteBackgroundRes(note: Int): Int {
        return if (note == 60) R.drawable.game3_l2_note_bg else R.drawable.game3_l2_note_bg_2
    }
}
