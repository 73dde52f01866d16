/*
 * Runs a tap-along rhythm round in which a beat-driven pointer counts down, then a content panel
 * slides across a staff while the player taps two instrument buttons to hit notes. The game layout
 * is inflated into the base activity's container, and the left and right buttons each feed a note
 * to the staff view for judging. Beat callbacks drive the sequence: countdown, then a timed linear
 * scan, then the staff's score is reported after the scan ends. Cancelling stops the pointer and
 * puts the panel and staff back to their start.
 */
package com.dorrerix.metronome.game.game4

import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.lifecycleScope
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.ActivityGame4Binding
import com.dorrerix.metronome.game.GameBaseActivity
import com.dorrerix.metronome.utils.GameMetronome
import com.dorrerix.metronome.utils.UMengEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import app.score.Score
import util.DimenUtils
import app.util.ViewUtils

class Game4Activity : GameBaseActivity() {

    private lateinit var gameBinding: ActivityGame4Binding

    override fun getStartSoundResId(): Int = R.raw.game_start_end

    override fun getSecondSoundResId(): Int = R.raw.game_position

    /**
     * Lazy because building it reads gameBinding, so it must first be used only after
     * setupLayoutListeners has assigned the binding.
     */
    val pointerController by lazy {
        GameMetronome(this, gameBinding.pointerView)
    }

    private var retryVisible = false

    override fun setupLayoutListeners() {
        super.setupLayoutListeners()
        gameBinding = ActivityGame4Binding.inflate(layoutInflater, binding.gameLayout, true)
        setRetryVisible(false)
        // Runs once before the first draw, keeping the button's right margin (0 if its params
        // carry no margins) and pushing its top below the title bar.
        OneShotPreDrawListener.add(gameBinding.retryBtn) {
            val margin = (gameBinding.retryBtn.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            ViewUtils.setMargins(gameBinding.retryBtn, top = titleBarHeight, right = margin)
        }
        gameBinding.retryBtn.setOnClickListener { onRetryClick() }

        gameBinding.instrument1.setOnClickListener { onLeftClick() }
        gameBinding.instrument2.setOnClickListener { onRightClick() }
        OneShotPreDrawListener.add(gameBinding.pointerView) {
            // Puts the pivot at the bottom centre so any rotation or scale of the pointer is
            // anchored at its base.
            gameBinding.pointerView.pivotX = (gameBinding.pointerView.width / 2).toFloat()
            gameBinding.pointerView.pivotY = gameBinding.pointerView.height.toFloat()
        }
    }

    override fun cancelJobs() {
        super.cancelJobs()
        pointerController.stop()
        // Cancelling the panel animation here also keeps its end action from running, so no score
        // is reported for an aborted scan.
        resetPointer()
        gameBinding.staffView.reset()
    }

    override fun onGameStarted() {
        super.onGameStarted()
        setRetryVisible(false)
        currentSection?.let { gameBinding.staffView.setData(it.noteList) }
        // Beats 1-3 count down, beat 4 starts the scan, beat 5 starts the staff
        pointerController.start { beatCount ->
            if (beatCount <= 4) {
                // (4 - beatCount) shows 3, 2 and 1 on beats 1 to 3; beats after 5 match no branch
                // and do nothing.
                if (beatCount == 4) startScan()
                else gameBinding.textView.text = (4 - beatCount).toString()
            } else if (beatCount == 5) {
                gameBinding.staffView.startPlayback()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pointerController.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        pointerController.release()
    }

    private fun onRetryClick() {
        UMengEvent("repeat")
        cancelJobs()
        play(500L)
    }

    private fun onLeftClick() {
        // Taps are ignored until startScan sets resultPending, so presses during the countdown are
        // neither judged nor sounded.
        if (!resultPending) return
        playClickFeedback(Hand.Left)
        gameBinding.staffView.judgeNote(Hand.Left.midiNote)
    }

    private fun onRightClick() {
        if (!resultPending) return
        playClickFeedback(Hand.Right)
        gameBinding.staffView.judgeNote(Hand.Right.midiNote)
    }

    fun playClickFeedback(hand: Hand) {
        AppLogger.log("click:$hand")
        val (soundId, view) = when (hand) {
            Hand.Left -> startSoundId to gameBinding.instrument1
            Hand.Right -> secondSoundId to gameBinding.instrument2
        }
        playSound(soundId)
        // Shrinks the view to 90% around its centre for 40 ms, then it snaps back because no
        // fill-after is set.
        val animation = ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 40
        view.startAnimation(animation)
    }

    override fun onRoundFinished(score: Score) {
        super.onRoundFinished(score)
        // Halts beat callbacks and returns the panel to its start once the round ends.
        pointerController.stop()
        resetPointer()
    }

    fun setRetryVisible(visible: Boolean) {
        if (visible) ViewUtils.show(gameBinding.retryBtn) else ViewUtils.hide(gameBinding.retryBtn)
        retryVisible = visible
    }

    fun resetPointer() {
        gameBinding.contentLayout.animate().cancel()
        gameBinding.contentLayout.translationX = 0f
    }

    private fun startScan() {
        setRetryVisible(true)
        resultPending = true
        gameBinding.textView.text = ""
        // Leaves 20 dp on each side; a 1000 px staff at 3x density gives 1000 - 120 = 880 px of
        // travel.
        val width = gameBinding.staffView.width - DimenUtils.dp(this, 20) * 2
        gameBinding.contentLayout.animate()
            .translationX(width.toFloat())
            .setInterpolator(LinearInterpolator())
            .setDuration(3_330)
            .withEndAction { scanAfterDelay() }
    }

    private fun scanAfterDelay() {
        // Waits 500 ms after the scan before reporting; the launch is tied to the lifecycle scope,
        // so it is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            delay(500)
            onRoundFinished(gameBinding.staffView.score)
        }
    }

}
