/*
 * Runs the guided tutorial for game 4, a staff of notes that the player taps through with two
 * on-screen instruments. The start button hides the tips and starts a Timer. The Timer ticks a
 * four-beat countdown that swings the pointer and plays a click. It then hands off to
 * scrollToNote. scrollToNote slides the staff content to each note, prompts the left or right
 * instrument, and re-arms both instrument listeners. Each tap advances noteIndex and scrolls
 * again, until the last note turns the start button into a launcher for Game4Activity.
 * setupListeners must run before setNotes, because binding4 is only assigned there.
 */
package com.dorrerix.metronome.game.game4

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import app.score.Note
import util.DimenUtils
import app.util.ViewUtils
import logging.AppLogger
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.Game4GuideLayoutBinding
import com.dorrerix.metronome.game.GameGuideBaseActivity
import com.dorrerix.metronome.game.GameGuideBaseActivity.NoteSide
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class Game4GuideActivity : GameGuideBaseActivity() {

    /**
     * Stays 0 until the coroutine in onCreate stores the id returned by soundPool.load;
     * playClickSound plays whatever id is here.
     */
    private var soundId: Int = 0

    private lateinit var binding4: Game4GuideLayoutBinding
    /**
     * Number of countdown ticks handled so far. It is never reset, so the countdown runs only once
     * per activity instance.
     */
    private var tickCount: Int = 0
    /**
     * Non-null only while the countdown is running; it is cleared on the fifth tick or in
     * onDestroy.
     */
    private var timer: Timer? = null

    /**
     * Index of the note the player must tap next; it equals noteList.size once every note has been
     * tapped.
     */
    private var noteIndex = 0

    override fun setupListeners() {
        super.setupListeners()

        binding4 = Game4GuideLayoutBinding.inflate(layoutInflater, binding.guideLayout, true)

        // Runs once just before the first draw, so the instruction sits below the title bar.
        binding4.topText.doOnPreDraw {
            ViewUtils.setMargins(binding4.topText, top = titleBarHeight + resources.getDimension(R.dimen.v3_space_s).toInt())
        }

        // Pointer swings around its bottom centre
        with(binding4.pointerView) {
            OneShotPreDrawListener.add(this) {
                // The pivot is set inside the pre-draw callback because width and height are still
                // zero before the view is measured.
                binding4.pointerView.pivotX = (this@with.width / 2).toFloat()
                binding4.pointerView.pivotY = (this@with.height).toFloat()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            soundId = soundPool.load(this@Game4GuideActivity, R.raw.soundend, 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops pending ticks from touching views after the activity is gone.
        timer?.cancel()
        timer = null
    }

    override fun getLeftSoundResId(): Int {
        return R.raw.jianggu8
    }

    override fun getRightSoundResId(): Int {
        return R.raw.n1c1
    }

    override fun setNotes(noteList: List<Note>) {

        binding4.staffView.setData(noteList)

        binding4.guideStartBtn.setOnClickListener {
            ViewUtils.gone(binding4.guideTips)
            ViewUtils.gone(binding4.guideStartBtn)

            // animate rotate
            binding4.pointerView.animate().rotation(-22.5f).setDuration(333)

            // Count down four beats before the notes start scrolling
            timer = Timer()
            // The first tick fires 333 ms after the tap and later ticks every 666 ms. Timer
            // threads cannot touch views, so each tick hops onto lifecycleScope, which runs on the
            // main thread.
            timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    lifecycleScope.launch {

                        playClickSound()
                        // The swing direction alternates each beat: tick 0 goes to 22.5 degrees,
                        // tick 1 to -22.5 degrees, and so on.
                        binding4.pointerView.animate().rotation(if (tickCount % 2 == 0) 22.5f else -22.5f)
                            .setDuration(666)

                        // Shows a count from 4 down to 1; for example, tickCount 1 displays "3".
                        if (tickCount in 0..3) {
                            binding4.hintText.text = (4 - tickCount).toString()
                        } else if (tickCount == 4) {
                            binding4.hintText.text = ""

                            timer?.cancel()
                            timer = null

                            // Scrolling begins on the fifth tick, about 333 + 4 × 666 = 2997 ms
                            // after the start tap.
                            scrollToNote(noteList)
                        }
                        tickCount++
                    }
                }
            }, 333, 666)
        }

    }

    private fun playClickSound() {
        soundPool.play(soundId, 0.3f, 0.3f, 1, 0, 1f)
    }

    private fun scrollToNote(noteList: List<Note>) {

        // Taps after the final scroll push noteIndex past the list size, so the function just
        // returns.
        if (noteIndex > noteList.size) {
            return
        }

        // Past the last note, the offset is the staff width minus two 20 dp margins. Otherwise it
        // is the note's x position minus one 20 dp margin.
        val offset = if (noteIndex == noteList.size) {
            binding4.staffView.width.toFloat() - DimenUtils.dp(this, 20).toFloat() * 2
        } else {
            binding4.staffView.noteX(noteList[noteIndex]) - DimenUtils.dp(this, 20).toFloat()
        }

        binding4.contentLayout.animate()
            .translationX(offset)
            .setInterpolator(LinearInterpolator())
            .setDuration(666)
            .withEndAction {
                // The tips image appears only after the first scroll.
                if (noteIndex == 0) {
                    ViewUtils.show(binding4.guideTips)
                }

                if (noteIndex == noteList.size) {
                    binding4.guideTips.setImageResource(R.drawable.icon_like)
                    ViewUtils.show(binding4.guideStartBtn)

                    binding4.guideStartBtn.text = "去挑战"

                    binding4.guideStartBtn.setOnClickListener {
                        launchActivity(Game4Activity::class.java)
                    }

                } else {
                    // Even indices prompt the left instrument and odd indices the right one, so
                    // note 0 asks for the left side.
                    if (noteIndex % 2 == 0) {
                        ViewUtils.show(binding4.groupInstrument1)
                        ViewUtils.hide(binding4.groupInstrument2)

                        binding4.leftHand.startHint()
                        binding4.rightHand.stopHint()

                    } else {
                        ViewUtils.hide(binding4.groupInstrument1)
                        ViewUtils.show(binding4.groupInstrument2)

                        binding4.leftHand.stopHint()
                        binding4.rightHand.startHint()

                    }

                    playClickSound()
                }
            }

        // Both listeners are replaced on every call. A tap hides its own group at once, so it
        // cannot fire again until the next end action shows a group.
        binding4.guideInstrument1.setOnClickListener {
            pressInstrument(NoteSide.Left)
            binding4.pointerView.animate().rotation(-22.5f).setDuration(666)
            ++noteIndex
            scrollToNote(noteList)

            ViewUtils.hide(binding4.groupInstrument1)
            binding4.leftHand.stopHint()
            binding4.staffView.lightUpNext()
        }

        binding4.guideInstrument2.setOnClickListener {
            pressInstrument(NoteSide.Right)
            binding4.pointerView.animate().rotation(22.5f).setDuration(666)
            ++noteIndex
            scrollToNote(noteList)

            ViewUtils.hide(binding4.groupInstrument2)
            binding4.rightHand.stopHint()
            binding4.staffView.lightUpNext()
        }

    }

    private fun pressInstrument(side: NoteSide) {
        AppLogger.log("click:$side")
        // The run block picks the tapped icon and, as a side effect, hides the matching static
        // instrument image until the press animation ends.
        val (sid, iconView) = when (side) {
            NoteSide.Left -> {
                leftSoundId to run {
                    ViewUtils.hide(binding4.instrument1)
                    binding4.guideInstrument1
                }
            }

            NoteSide.Right -> {
                rightSoundId to run {
                    ViewUtils.hide(binding4.instrument2)
                    binding4.guideInstrument2
                }
            }
        }

        playSound(sid)

        // Shrinks the icon to 90% around its centre for 40 ms to show a press.
        val scaleAnimation = ScaleAnimation(
            1.0f,
            0.9f,
            1.0f,
            0.9f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 40L // Animation duration in milliseconds
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                // Both instrument images are shown again, whichever side was pressed.
                override fun onAnimationEnd(animation: Animation) {
                    ViewUtils.show(binding4.instrument1)
                    ViewUtils.show(binding4.instrument2)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        iconView.startAnimation(scaleAnimation)
    }
}
