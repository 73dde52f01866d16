/*
 * Runs a listen-then-repeat rhythm round: after a short delay it plays each note of the current
 * section by sounding the left or right instrument and briefly shrinking its image at that note's
 * start time, while the pointer helper runs alongside. When the last note has played, the top
 * group appears and resultPending opens input. Taps then give the same feedback and pass the
 * hand's MIDI note to the beat layout, whose callback ends the round with a score. Retrying
 * cancels scheduled jobs, stops the pointer and clears the beat layout before playing again.
 */
package com.dorrerix.metronome.game.game3

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.ActivityGame3Binding
import com.dorrerix.metronome.game.GameBaseActivity
import com.dorrerix.metronome.game.GameBaseActivity.Hand
import app.util.ViewUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import app.score.Score
import com.dorrerix.metronome.utils.GameMetronome
import com.dorrerix.metronome.utils.UMengEvent

class Game3Activity : GameBaseActivity() {
    /**
     * Created lazily because it reads gameBinding, which is assigned in setupLayoutListeners;
     * touching it earlier throws on the uninitialized lateinit.
     */
    private val pointerHelper: GameMetronome by lazy {
        GameMetronome(this, gameBinding.pointerView)
    }

    private lateinit var gameBinding: ActivityGame3Binding
    /**
     * The setter keeps the view in step: true shows topGroup, false marks it gone so it takes no
     * layout space.
     */
    private var topGroupVisible = false
        set(value) {
            field = value
            if (value) {
                ViewUtils.visible(gameBinding.topGroup)
            } else {
                ViewUtils.gone(gameBinding.topGroup)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pointerHelper.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        pointerHelper.release()
    }

    override fun onGameStarted() {
        super.onGameStarted()
        topGroupVisible = false
        AppLogger.log("gameLog start")
        lifecycleScope.launch {
            // Each note's startMillis is measured from after this 333 ms pause.
            delay(333)
            currentSection?.run {
                gameBinding.beatLayout.setData(noteList)
                // Demonstrate each note at its start time; the last one hands control to the player.
                noteList.forEachIndexed { index, beatNoteBean ->
                    val job = lifecycleScope.launch {
                        // Every note gets its own coroutine sleeping its own offset; notes at 0,
                        // 500 and 1000 ms fire at 333, 833 and 1333 ms after start.
                        delay(beatNoteBean.startMillis())
                        val clickHand =
                            if (beatNoteBean.note == Hand.Left.midiNote) Hand.Left else Hand.Right
                        playInstrumentAnimation(clickHand)
                        // Unlocks input on the highest index, even if an earlier-indexed note has
                        // a later start time.
                        if (index == noteList.size - 1) {
                            topGroupVisible = true
                            resultPending = true
                        }
                    }
                    // Stored so cancelJobs can stop demonstrations still waiting to fire.
                    jobs.add(job)
                }
            }
        }

        pointerHelper.start {
            // A callback value of 0 resets the beat layout's start reference.
            if (it == 0) {
                gameBinding.beatLayout.startMillisReset()
            }
        }
    }

    override fun cancelJobs() {
        super.cancelJobs()
        pointerHelper.stop()
        gameBinding.beatLayout.reset()
    }

    override fun setupLayoutListeners() {
        super.setupLayoutListeners()

        gameBinding = ActivityGame3Binding.inflate(
            layoutInflater,
            binding.gameLayout,
            true,
        )

        // Place the retry button below the title bar.
        gameBinding.retryBtn.doOnPreDraw { view ->
            val top = titleBarHeight + resources.getDimension(R.dimen.v3_space_s).toInt()
            // Keeps the existing right margin, or 0 if the params are not margin params.
            val lp = view.layoutParams as? ViewGroup.MarginLayoutParams
            ViewUtils.setMargins(view, top = top, right = lp?.rightMargin ?: 0)
        }

        gameBinding.retryBtn.setOnClickListener(::onRetryClick)

        gameBinding.instrument1.setOnClickListener(::onLeftInstrumentClick)
        gameBinding.instrument2.setOnClickListener(::onRightInstrumentClick)

        // Rotate the pointer around its bottom center.
        gameBinding.pointerView.doOnPreDraw { view ->
            gameBinding.pointerView.pivotX = (view.width / 2).toFloat()
            gameBinding.pointerView.pivotY = view.height.toFloat()
        }
    }

    private fun onRetryClick(view: View) {
        UMengEvent("repeat")
        // Cancelling first stops old demonstration coroutines from firing into the replayed round.
        cancelJobs()
        AppLogger.log("gameLog retry")
        play(500)
    }

    private fun onLeftInstrumentClick(view: View) {
        // Taps are ignored until the last demonstrated note sets resultPending.
        if (!resultPending) {
            return
        }
        val hand = Hand.Left
        playInstrumentAnimation(hand)
        // The beat layout decides when a score is ready and reports it through this callback.
        gameBinding.beatLayout.click(hand.midiNote) { score ->
            onRoundFinished(score)
        }
    }

    private fun onRightInstrumentClick(view: View) {
        if (!resultPending) {
            return
        }
        val hand = Hand.Right
        playInstrumentAnimation(hand)
        gameBinding.beatLayout.click(hand.midiNote) { score ->
            onRoundFinished(score)
        }
    }

    private fun playInstrumentAnimation(clickHand: Hand) {
        AppLogger.log("click:$clickHand")
        val (soundId, imageView) = when (clickHand) {
            Hand.Left -> Pair(startSoundId, gameBinding.instrument1)
            Hand.Right -> Pair(secondSoundId, gameBinding.instrument2)
        }

        playSound(soundId)
        // Shrinks the image to 90% around its centre; fillAfter is not set, so it returns to full
        // size after 40 ms.
        val animation = ScaleAnimation(
            1f, 0.9f,
            1f, 0.9f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 40
        imageView.startAnimation(animation)
    }

    override fun onRoundFinished(score: Score) {
        super.onRoundFinished(score)
        // Stops the pointer once the round has a score.
        pointerHelper.stop()
    }

    override fun getStartSoundResId(): Int = R.raw.first_snap

    override fun getSecondSoundResId(): Int = R.raw.first_drum
}
