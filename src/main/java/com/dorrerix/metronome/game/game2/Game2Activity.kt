/*
 * Runs a listen-then-repeat rhythm round. When the game starts, each note of the current section
 * is played on its own delayed coroutine job, and the last one shows the top group and opens
 * input. Taps on the two instrument views play the matching sound and pass that hand's note to the
 * beat layout, which later hands a Score to onRoundFinished. Retry cancels every scheduled job,
 * including the beat layout's timers, then restarts playback. gameBinding is only assigned in
 * setupLayoutListeners, so that must run before any other method here uses it.
 */
package com.dorrerix.metronome.game.game2

import com.dorrerix.metronome.utils.UMengEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.ActivityGame2Binding
import com.dorrerix.metronome.game.GameBaseActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import app.util.ViewUtils.gone
import app.util.ViewUtils
import app.util.ViewUtils.visible

class Game2Activity : GameBaseActivity() {

    override fun setupLayoutListeners() {
        super.setupLayoutListeners()
        // Inflated straight into the base layout's game container; every later use of gameBinding
        // depends on this assignment.
        gameBinding = ActivityGame2Binding.inflate(layoutInflater, binding.gameLayout, true)
        // Runs once the button is laid out, so its current right margin can be read and kept while
        // the top margin clears the title bar plus the horizontal margin dimension.
        gameBinding.retryBtn.doOnPreDraw {
            ViewUtils.setMargins(
                gameBinding.retryBtn,
                top = titleBarHeight + resources.getDimension(R.dimen.metronome_margin_horizontal)
                    .toInt(),
                right = (gameBinding.retryBtn.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            )
        }
        gameBinding.retryBtn.setOnClickListener {
            UMengEvent("repeat")
            // Old note jobs and the beat layout's timers are stopped first so a previous round
            // cannot fire into the restarted one.
            cancelJobs()
            play(500)
        }
        gameBinding.instrument1.setOnClickListener {
            // Taps are ignored until the last scheduled note has played and set resultPending.
            if (!resultPending) {
                return@setOnClickListener
            }
            playInstrument(Hand.Left)
            gameBinding.beatLayout.click(Hand.Left.midiNote) {
                onRoundFinished(it)
            }
        }
        gameBinding.instrument2.setOnClickListener {
            if (!resultPending) {
                return@setOnClickListener
            }
            playInstrument(Hand.Right)
            gameBinding.beatLayout.click(Hand.Right.midiNote) {
                onRoundFinished(it)
            }
        }
    }

    override fun cancelJobs() {
        super.cancelJobs()
        gameBinding.beatLayout.cancelClickJob()
    }

    private lateinit var gameBinding: ActivityGame2Binding
    private var topGroupVisible = false
    override fun onGameStarted() {
        super.onGameStarted()
        setTopGroupVisible(false)
        currentSection?.let { section ->
            gameBinding.beatLayout.setData(section.noteList)
            val notes = section.noteList
            // Each note gets its own job delayed by its start time, and every job is kept in jobs
            // so cancelJobs can stop them.
            notes.forEachIndexed { index, beat ->
                val job = lifecycleScope.launch {
                    delay(beat.startMillis())
                    playInstrument(if (beat.note == Hand.Left.midiNote) Hand.Left else Hand.Right)
                    // Only the last note's job reveals the top group and opens input.
                    if (index == notes.size - 1) {
                        setTopGroupVisible(true)
                        resultPending = true
                    }
                }
                jobs.add(job)
            }
        }
    }

    private fun playInstrument(hand: Hand) {
        AppLogger.log("click:" + hand)
        val soundResId: Int
        val view: View
        when (hand) {
            Hand.Left -> {
                soundResId = startSoundId
                view = gameBinding.instrument1
            }

            Hand.Right -> {
                soundResId = secondSoundId
                view = gameBinding.instrument2
            }
        }
        playSound(soundResId)
        // Shrinks the view to 97% around its horizontal centre and bottom edge for 40 ms; without
        // fillAfter it returns to full size when the animation ends.
        val scaleAnimation = ScaleAnimation(
            1f,
            0.97f,
            1f,
            0.97f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            1f
        )
        scaleAnimation.duration = 40
        view.startAnimation(scaleAnimation)
    }

    private fun setTopGroupVisible(visible: Boolean) {
        if (visible) {
            visible(gameBinding.topGroup)
        } else {
            gone(gameBinding.topGroup)
        }
        topGroupVisible = visible
    }

    override fun getStartSoundResId(): Int = R.raw.first_snap

    override fun getSecondSoundResId(): Int = R.raw.first_drum
}
