/*
 * Runs the first rhythm game: a pattern of left and right beats plays back, then the player taps
 * two instruments to repeat it. onGameStarted shows the current section's notes in the beat layout
 * and schedules one coroutine per note; the last one reveals the top group and sets resultPending,
 * which gates both tap handlers. Each tap plays the matching sound and animation and goes to the
 * beat layout, which reports the round's score to onRoundFinished. The retry button cancels
 * scheduled playback and restarts it.
 */
package com.dorrerix.metronome.game.game1

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.core.view.doOnPreDraw
import androidx.core.view.marginRight
import androidx.lifecycle.lifecycleScope
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.ActivityGame1Binding
import com.dorrerix.metronome.game.GameBaseActivity
import com.dorrerix.metronome.game.GameBaseActivity.Hand
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import com.dorrerix.metronome.utils.UMengEvent as trackEvent
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setMargins
import com.dorrerix.base.utils.visible

class Game1Activity : GameBaseActivity() {

    private lateinit var gameBinding: ActivityGame1Binding

    private var topGroupShown = false

    override fun getStartSoundResId() = R.raw.click_volume2

    override fun getSecondSoundResId() = R.raw.click_volume1_v2

    override fun setupLayoutListeners() {
        super.setupLayoutListeners()

        gameBinding = ActivityGame1Binding.inflate(layoutInflater, binding.gameLayout, true)

        // Runs before the first draw so titleBarHeight has measured values; places the button 4dp
        // below the title bar and keeps its right margin.
        gameBinding.retryBtn.doOnPreDraw {
            gameBinding.retryBtn.setMargins(
                top = titleBarHeight + resources.getDimension(R.dimen._4dp).toInt(),
                right = gameBinding.retryBtn.marginRight
            )
        }

        gameBinding.retryBtn.setOnClickListener { v ->
            onRepeatClick(v)
        }

        gameBinding.instrument1.setOnClickListener { v -> onLeftClick(v) }
        gameBinding.instrument2.setOnClickListener { v -> onRightClick(v) }
    }

    override fun onGameStarted() {
        super.onGameStarted()

        setTopGroupVisibility(false)

        // Without a current section nothing is scheduled and the top group stays hidden.
        val section = currentSection ?: return
        gameBinding.beatLayout.setData(section.noteList)

        // plays the pattern; the top group and clicks are enabled after the last note
        val noteList = section.noteList
        // Each job delays from the same moment by its note's start time, so beats follow absolute
        // offsets, e.g. notes at 0, 500 and 1000 ms sound at those times; jobs are collected so
        // cancelJobs on retry can stop them.
        noteList.forEachIndexed { index, note ->
            jobs.add(lifecycleScope.launch {
                delay(note.startMillis())
                // Any note number other than the left hand's is played as the right hand.
                val hand = if (note.note == Hand.Left.midiNote) Hand.Left else Hand.Right
                playBeat(hand)

                if (index == noteList.size - 1) {
                    setTopGroupVisibility(true)
                    resultPending = true
                }
            })
        }
    }

    private fun onLeftClick(v: View) {
        // Taps before the pattern has finished playing are ignored.
        if (!resultPending) return
        playBeat(Hand.Left)
        gameBinding.beatLayout.handleClick(Hand.Left.midiNote, ::onRoundFinished)
    }

    private fun onRightClick(v: View) {
        if (!resultPending) return
        playBeat(Hand.Right)
        gameBinding.beatLayout.handleClick(Hand.Right.midiNote, ::onRoundFinished)
    }

    private fun onRepeatClick(view: View) {
        trackEvent("repeat")
        // Cancelling first keeps still-pending beats from an earlier playback from overlapping the
        // restarted one.
        cancelJobs()
        play(delayTime = 500)
    }

    private fun playBeat(hand: Hand) {
        AppLogger.log("click:$hand")
        // resId holds a SoundPool id loaded by the base class, paired with the instrument view to
        // animate.
        val (resId, view) = when (hand) {
            Hand.Left -> startSoundId to gameBinding.instrument1
            Hand.Right -> secondSoundId to gameBinding.instrument2
        }
        playSound(resId)
        // Shrinks the view to 90% around its centre for 40 ms as visual feedback for the beat.
        val beatAnim = ScaleAnimation(
            1.0f, 0.9f, 1.0f, 0.9f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        beatAnim.duration = 40
        view.startAnimation(beatAnim)
    }

    private fun setTopGroupVisibility(visibility: Boolean) {
        if (visibility) gameBinding.topGroup.visible() else gameBinding.topGroup.gone()
        topGroupShown = visibility
    }
}
