/*
 * Runs a scripted tutorial for a two-instrument rhythm game on top of GameGuideBaseActivity.
 * setupListeners inflates the game layout, and setNotes uses that layout to load the notes and
 * show guide page 1. The start button starts a Timer that advances tickCount every 666 ms: each
 * tick swings the pointer, plays a beat, and auto-taps alternating instruments on ticks 2 to 5. At
 * tick 8 the timer stops and page 3 lets the user tap the left and right instruments, and each tap
 * is forwarded to guideBeatLayout. Its callback opens page 4, which shows a snapshot of the beat
 * layout and a button that launches Game3Activity.
 */
package com.dorrerix.metronome.game.game3

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.marginRight
import androidx.lifecycle.lifecycleScope
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.ActivityGame3Binding
import com.dorrerix.metronome.databinding.Game3Guide1LayoutBinding
import com.dorrerix.metronome.databinding.Game3Guide2LayoutBinding
import com.dorrerix.metronome.databinding.Game3Guide3LayoutBinding
import com.dorrerix.metronome.databinding.Game3Guide4LayoutBinding
import com.dorrerix.metronome.game.GameGuideBaseActivity
import com.dorrerix.metronome.game.GameGuideBaseActivity.NoteSide
import kotlinx.coroutines.launch
import logging.AppLogger
import app.score.Note
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.gone
import androidx.core.view.isVisible
import com.dorrerix.base.utils.setMargins
import com.dorrerix.base.utils.visible
import androidx.core.view.drawToBitmap
import java.util.Timer
import java.util.TimerTask

class Game3GuideActivity : GameGuideBaseActivity() {

    /**
     * These bindings are lateinit, so reading one before it is inflated throws; gameBinding is set
     * in setupListeners and each guide binding is set when its page is shown.
     */
    private lateinit var gameBinding: ActivityGame3Binding
    private lateinit var guide1Binding: Game3Guide1LayoutBinding
    private lateinit var guide2Binding: Game3Guide2LayoutBinding
    private lateinit var guide3Binding: Game3Guide3LayoutBinding
    private lateinit var guide4Binding: Game3Guide4LayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Keeps the id returned by soundPool.load for playBeat.
            soundId = soundPool.load(this@Game3GuideActivity, R.raw.beat, 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending pointer swing and the timer so no more ticks touch views after
        // destruction.
        gameBinding.pointerView.animate().cancel()
        gameBinding.pointerView.rotation = 0f
        timer?.cancel()
        timer = null
    }

    override fun getLeftSoundResId() = R.raw.left_sd
    override fun getRightSoundResId() = R.raw.right_sd

    override fun setNotes(noteList: List<Note>) {
        gameBinding.guideBeatLayout.setData(noteList)
        // Attaches page 1 to guideLayout; this needs gameBinding, so setupListeners must have run
        // first.
        guide1Binding = Game3Guide1LayoutBinding.inflate(
            layoutInflater,
            binding.guideLayout,
            true,
        )
        guide1Binding.startButton.setOnClickListener(::onStartButtonClick)
    }

    /**
     * Number of timer ticks since the start button was pressed; the timer task branches on it.
     */
    var tickCount = 0
    var soundId = 0
    private var timer: Timer? = null

    override fun setupListeners() {
        super.setupListeners()
        gameBinding = ActivityGame3Binding.inflate(layoutInflater, binding.gameLayout, true)
        gameBinding.pointerView.doOnPreDraw {
            // Puts the pivot at the bottom centre so the pointer swings about its base, e.g. a
            // 40x200 view pivots at (20, 200).
            gameBinding.pointerView.pivotX = (it.width / 2).toFloat()
            gameBinding.pointerView.pivotY = (it.height).toFloat()
        }

        gameBinding.retryBtn.doOnPreDraw {
            // The top margin clears both the title bar and the nav title; the existing right
            // margin is passed back unchanged.
            val topSpace = titleBarHeight + resources.getDimension(R.dimen.nav_title_height).toInt()
            gameBinding.retryBtn.setMargins(
                top = topSpace,
                right = gameBinding.retryBtn.marginRight
            )
        }
    }

    fun animateTap(side: NoteSide) {
        AppLogger.log("click:$side")
        val soundId: Int
        val instrumentImage: View
        when (side) {
            NoteSide.Left -> {
                soundId = leftSoundId
                // While the overlay is visible, the page 3 instruments are animated, which needs
                // guide3Binding inflated; during ticks 2 to 5 the overlay is gone, so the game
                // instruments are used.
                instrumentImage = if (binding.guideLayout.isVisible) {
                    guide3Binding.instrument1
                } else {
                    gameBinding.instrument1
                }
            }

            NoteSide.Right -> {
                soundId = rightSoundId
                instrumentImage = if (binding.guideLayout.isVisible) {
                    guide3Binding.instrument2
                } else {
                    gameBinding.instrument2
                }
            }
        }
        playSound(soundId)
        // Shrinks the view to 90% about its centre for 40 ms; fillAfter is not set, so the view
        // returns to full size.
        val scaleAnimation = ScaleAnimation(
            1f, 0.9f, 1f, 0.9f,
            Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 40
        }
        instrumentImage.startAnimation(scaleAnimation)
    }

    private fun onStartButtonClick(view: View) {
        binding.guideLayout.removeAllViews()
        guide2Binding = Game3Guide2LayoutBinding.inflate(layoutInflater, binding.guideLayout, true)

        // The first swing to -22.5 degrees takes 333 ms, the same as the timer's initial delay, so
        // tick 0 starts from the left end.
        gameBinding.pointerView.animate()
            .rotation(-22.5f)
            .setDuration(333)

        timer = Timer().apply {
            // The task runs on the Timer thread; launching in lifecycleScope moves the view work
            // to the main thread.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // Each tick advances the scripted demo; tick 8 hands over to the interactive guide.
                    lifecycleScope.launch {
                        if (tickCount == 0) {
                            guide2Binding.tickNumber.visible()
                        }
                        playBeat()
                        // Even ticks swing to +22.5 and odd ticks to -22.5. Each swing lasts 666
                        // ms, the timer period, so the pointer reaches one end per tick.
                        val rotation = if (tickCount % 2 == 0) 22.5f else -22.5f
                        gameBinding.pointerView.animate()
                            .rotation(rotation)
                            .setDuration(666)
                        // Shows the 1-based count, so tick 0 displays "1".
                        guide2Binding.tickNumber.text = (tickCount + 1).toString()
                        // Ticks 2 to 5 auto-tap Left, Right, Left, Right. Tick 2 hides the overlay
                        // so the game instruments can be seen and are the ones animated.
                        if (tickCount in 2..5) {
                            if (tickCount == 2) {
                                guide2Binding.tickNumber.gone()
                                binding.guideLayout.gone()
                            }
                            animateTap(
                                side = if (tickCount % 2 == 0) NoteSide.Left else NoteSide.Right
                            )
                            // At tick 5 the overlay returns with the count reset to "1", tick 6
                            // shows "2", and tick 7 hides it again.
                            if (tickCount == 5) {
                                binding.guideLayout.visible()
                                guide2Binding.tickNumber.visible()
                                guide2Binding.tickNumber.text = "1"
                            }
                        } else if (tickCount == 6) {
                            guide2Binding.tickNumber.text = "2"
                        } else if (tickCount == 7) {
                            binding.guideLayout.gone()
                        } else if (tickCount == 8) {
                            // Tick 8 ends the demo by stopping both the pointer and the timer
                            // before page 3 is shown.
                            gameBinding.pointerView.animate().cancel()
                            timer?.cancel()
                            timer = null
                            showGuide3()
                        }
                        // The count is incremented after the branches, so every comparison above
                        // sees the current tick.
                        tickCount++
                    }
                }
            }, 333, 666)
        }
    }

    private fun playBeat() {
        // Plays at volume 0.3 on both channels with priority 1, no loop and normal rate.
        soundPool.play(soundId, 0.3f, 0.3f, 1, 0, 1f)
    }

    private fun showGuide3() {
        // Shows the overlay again, since tick 7 hid it. Only the left instrument group is visible
        // at first, so the user starts on the left and then alternates.
        binding.guideLayout.visible()
        binding.guideLayout.removeAllViews()
        guide3Binding = Game3Guide3LayoutBinding.inflate(layoutInflater, binding.guideLayout, true)
        gameBinding.guideBeatLayout.visible()

        guide3Binding.groupInstrument1.visible()
        guide3Binding.groupInstrument2.gone()
        guide3Binding.lottieLeft.stop()
        guide3Binding.instrument1.setOnClickListener(::onLeftButtonClick)
        guide3Binding.instrument2.setOnClickListener(::onRightButtonClick)
    }

    private fun onLeftButtonClick(view: View) {
        animateTap(NoteSide.Left)
        // The lambda is the callback that guideBeatLayout runs to move on to page 4.
        gameBinding.guideBeatLayout.click(NoteSide.Left.note) {
            showGuide4()
        }
        // Swaps the visible group to the right so the right instrument is the next tap.
        guide3Binding.groupInstrument1.gone()
        guide3Binding.groupInstrument2.visible()
        guide3Binding.lottieLeft.start()
        guide3Binding.lottieRight.stop()
        // Swings to the right end and plays the beat when the swing finishes.
        gameBinding.pointerView
            .animate()
            .rotation(22.5f)
            .setDuration(666)
            .withEndAction {
                playBeat()
            }
    }

    private fun onRightButtonClick(view: View) {
        // Mirrors onLeftButtonClick: it hands the visible group back to the left and swings the
        // pointer to the left end.
        animateTap(NoteSide.Right)
        gameBinding.guideBeatLayout.click(NoteSide.Right.note) {
            showGuide4()
        }
        guide3Binding.groupInstrument1.visible()
        guide3Binding.groupInstrument2.gone()
        guide3Binding.lottieLeft.stop()
        guide3Binding.lottieRight.start()
        gameBinding.pointerView
            .animate()
            .rotation(-22.5f)
            .setDuration(666)
            .withEndAction {
                playBeat()
            }
    }

    private fun showGuide4() {
        binding.guideLayout.removeAllViews()
        guide4Binding = Game3Guide4LayoutBinding.inflate(layoutInflater, binding.guideLayout, true)
        // Copies the beat layout's size and top offset so the snapshot sits exactly over the live
        // layout; drawToBitmap needs that layout to be laid out already.
        val params = guide4Binding.beatImage.layoutParams as ConstraintLayout.LayoutParams
        params.apply {
            width = gameBinding.guideBeatLayout.width
            height = gameBinding.guideBeatLayout.height
            topMargin = gameBinding.guideBeatLayout.top
        }
        guide4Binding.beatImage.layoutParams = params
        guide4Binding.beatImage.setImageBitmap(gameBinding.guideBeatLayout.drawToBitmap())
        guide4Binding.button.setOnClickListener(::onStartClick)
    }

    private fun onStartClick(view: View) {
        // Leaves the tutorial for the real game through the base class's launchActivity.
        launchActivity(Game3Activity::class.java)
    }
}
