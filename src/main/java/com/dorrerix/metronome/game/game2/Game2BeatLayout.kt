/*
 * Scores the player's repetition of the pattern. The first tap starts a timer that reports a
 * weighted Score, reveals split markers and adds the expected notes to the top row at their start
 * times, while every tap adds a timed note to the bottom row. All of these timers live in one
 * scope, so cancelClickJob stops them together.
 */
package com.dorrerix.metronome.game.game2

import android.content.Context
import android.util.AttributeSet
import com.dorrerix.metronome.R
import app.score.Score
import com.dorrerix.metronome.game.view.GameBeatLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Game2BeatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GameBeatLayout(context, attrs, defStyleAttr) {


    /**
     * Holds every coroutine of one attempt; cancelling it also stops the pending finish callback.
     */
    private var clickJob: CoroutineScope? = null
    private var lastClickTime: Long = 0
    fun click(midiNote: Int, finish: (Score) -> Unit) {
        // Once there are as many taps as notes, extra taps do nothing.
        if (clickCount == noteList.size) return
        if (clickCount == 0) {
            clickJob = MainScope()
            clickJob?.launch {
                // 2664 ms is four 666 ms intervals. The result weights correctness at 0.6 and beat
                // at 0.4, so 100 and 50 give Score(60, 20).
                delay(2664L)
                finish(
                    Score(
                        (correctScore * 0.6).toInt(),
                        (beatScore * 0.4).toInt()
                    )
                )
            }
            lastClickTime = System.currentTimeMillis()
            // Splits appear at 666, 1332 and 1998 ms.
            for (i in 0..2) {
                clickJob?.launch {
                    delay((i + 1) * 666L)
                    showNextTopSplit()
                    showNextBottomSplit()
                }
            }
            for (note in this.noteList) {
                clickJob?.launch {
                    delay(note.startMillis())
                    addTopNote(note)
                }
            }
        }
        val n = this.noteList.first()
        // Start is the time since the first tap in 666 ms units, times the first note's
        // resolution: 333 ms with resolution 480 gives 240.
        val tappedNote = n.copy(
            start = ((System.currentTimeMillis() - lastClickTime).toFloat() / 666f * n.resolution).toLong(),
            note = midiNote
        )
        addBottomNote(tappedNote)
        clickCount++
    }

    fun cancelClickJob() {
        this.clickJob?.cancel()
        // Reapplies the same notes through setData once the timers have stopped.
        setData(this.noteList)
    }

    /**
     * Note 60 gets the high background; every other note gets the low one.
     */
    override fun getNoteBackgroundRes(note: Int): Int {
        return if (note == 60) {
            R.drawable.shape_note_high_bg
        } else {
            R.drawable.shape_note_low_bg
        }
    }
}
