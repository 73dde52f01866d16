/*
 * Runs a timed tapping round. The first click snaps the start to the nearest 666 ms boundary,
 * measured from startMillisReset. It then schedules, on one MainScope, three split reveals, the
 * top reference notes and a delayed finish callback. Every click, including the first, places a
 * bottom note at its elapsed position, and reset cancels that scope.
 */
package com.dorrerix.metronome.game.game3

import android.content.Context
import android.util.AttributeSet
import app.score.Score
import com.dorrerix.metronome.R
import com.dorrerix.metronome.game.view.GameBeatLayout
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Game3BeatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    GameBeatLayout(context, attrs, defStyleAttr) {

    private var startTime = 0L
    private var beatTime = 0L
    private var scope: CoroutineScope? = null

    fun click(note: Int, finish: (Score) -> Unit) {
        // Clicks after every reference note has been answered are ignored.
        if (clickCount == noteList.size) return
        if (clickCount == 0) {
            scope = MainScope()
            val time = System.currentTimeMillis() - startTime

            // Offset to the nearest beat boundary
            val difference =
                (time % 666L).let {
                    // Example: time 1000 leaves remainder 334, so difference is +332 (snap forward
                    // to 1332); time 700 leaves 34, so difference is -34 (snap back to 666).
                    if (it > 333L)
                        666L - it
                    else
                        -it
                }
            beatTime = System.currentTimeMillis() + difference
            scope?.launch {
                // Finish fires 2664 ms, four 666 ms periods, after the snapped beat.
                delay(difference + 2664L)
                finish(
                    Score(
                        (correctScore * 0.6).toInt(),
                        (beatScore * 0.4).toInt()
                    )
                )
            }
            for (i in 0..2) {
                scope?.launch {
                    delay(
                        (i + 1) * 666L
                    )
                    showNextTopSplit()
                    showNextBottomSplit()
                }
            }
            noteList.forEachIndexed { _, note ->
                scope?.launch {
                    val start = note.startMillis() + difference
                    AppLogger.log("game3 note delay: $start")
                    // An early snap can make start negative, so it is clamped and the note is
                    // added at once.
                    delay(start.coerceAtLeast(0))
                    addTopNote(note)
                }
            }
        }
        noteList.last().let {
            // The start is the time since beatTime in 666 ms units, times the last note's
            // resolution; for example 999 ms with resolution 4 gives 6.
            addBottomNote(
                it.copy(
                    start = (((System.currentTimeMillis() - beatTime)
                        .toFloat() / 666L) * it.resolution).toLong(),
                        note = note
                )
            )
        }
        clickCount += 1
    }

    override fun getNoteBackgroundRes(note: Int): Int {
        return if (note == 60) {
            R.drawable.game3_l2_note_bg
        } else {
            R.drawable.game3_l2_note_bg_2
        }
    }


    fun reset() {
        // Cancelling drops pending splits, notes and the finish callback before setData is called
        // again with the same notes.
        scope?.cancel()
        setData(noteList)
    }

    fun startMillisReset() {
        startTime = System.currentTimeMillis()
    }

}
