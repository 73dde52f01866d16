/*
 * Runs the game 2 tutorial as three guide overlays shown in turn inside binding.guideLayout, over
 * the game screen inflated into binding.gameLayout. setNotes loads the notes into guideBeatLayout
 * and shows guide 1. Guide 1's button swaps in guide 2, replays every note's sound and press
 * animation at its start time, then starts the tap prompts. showClickGuide prompts one note per
 * tap, and the last tap recorded in guideBeatLayout triggers setupGuide3, whose button opens
 * Game2Activity. guide2Binding is only assigned in guide 1's click handler, so showClickGuide, and
 * animateInstrument while the guide is visible, rely on that handler having run.
 */
package com.dorrerix.metronome.game.game2

import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.lifecycleScope
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.ActivityGame2Binding
import com.dorrerix.metronome.databinding.Game2Guide1LayoutBinding
import com.dorrerix.metronome.databinding.Game2Guide2LayoutBinding
import com.dorrerix.metronome.databinding.Game2Guide3LayoutBinding
import com.dorrerix.metronome.game.GameGuideBaseActivity
import kotlinx.coroutines.delay
import logging.AppLogger
import app.score.Note
import app.util.ViewUtils
import kotlinx.coroutines.launch

class Game2GuideActivity : GameGuideBaseActivity() {

    private lateinit var gameBinding: ActivityGame2Binding
    private lateinit var guide1Binding: Game2Guide1LayoutBinding
    private lateinit var guide2Binding: Game2Guide2LayoutBinding
    private lateinit var guide3Binding: Game2Guide3LayoutBinding

    override fun setupListeners() {
        super.setupListeners()
        // Attached to gameLayout at inflation; setNotes and animateInstrument read gameBinding, so
        // this must run before either.
        gameBinding = ActivityGame2Binding.inflate(layoutInflater, binding.gameLayout, true)

        gameBinding.retryBtn.apply {
            // Place the retry button below the title bar, keeping its right margin
            OneShotPreDrawListener.add(this) {
                // The pre-draw callback runs once, just before the button's first draw. With a
                // titleBarHeight of 60 and a dimension of 120, the top margin becomes 180.
                ViewUtils.setMargins(
                    this,
                    top = titleBarHeight + this@Game2GuideActivity.resources.getDimension(R.dimen.view_title_bar_height).toInt(),
                    right = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
                )
            }
        }
    }

    override fun getLeftSoundResId(): Int {
        return R.raw.round2_1
    }

    override fun getRightSoundResId(): Int {
        return R.raw.round2_2
    }

    override fun setNotes(noteList: List<Note>) {
        gameBinding.guideBeatLayout.setData(noteList)
        ViewUtils.show(binding.guideLayout)

        guide1Binding = Game2Guide1LayoutBinding.inflate(layoutInflater, binding.guideLayout, true)
        guide1Binding.button.setOnClickListener {
            // Guide 1 is removed before guide 2 is inflated, so only guide 2 fills the overlay.
            binding.guideLayout.removeAllViews()
            guide2Binding = Game2Guide2LayoutBinding.inflate(layoutInflater, binding.guideLayout, true)
            ViewUtils.clear(binding.guideLayout)

            // Each note gets its own coroutine, and every delay counts from this click, so notes
            // sound at their own start offsets without waiting on each other.
            noteList.forEach { note ->
                lifecycleScope.launch {
                    delay(note.startMillis())
                    // Any note whose value is not Left's is played on the right side; with the
                    // overlay visible, guide 2's instruments animate.
                    animateInstrument(if (note.note != NoteSide.Left.note) NoteSide.Right else NoteSide.Left)
                }
            }

            lifecycleScope.launch {
                // This runs alongside the playback coroutines, so the first prompt comes after
                // this fixed wait no matter how many notes there are.
                delay(2176L+488)
                showClickGuide(noteList)
            }
        }
    }

    private fun showClickGuide(list: List<Note>) {
        AppLogger.log("showClickGuide index: $nextNoteIndex")
        ViewUtils.show(binding.guideLayout)
        ViewUtils.show(gameBinding.guideBeatLayout)

        // Once the next note's index reaches list.size, every note has been prompted and nothing
        // more is shown.
        if (nextNoteIndex == list.size) return

        // The index is below list.size here, so the lookup stays in range.
        val note = list[nextNoteIndex]
        // The hint only switches sides when the side changes, so a same-side run keeps its
        // animation going.
        if (note.note != previousNote) {
            if (note.note == NoteSide.Left.note) {
                ViewUtils.show(guide2Binding.groupInstrument1)
                ViewUtils.hide(guide2Binding.groupInstrument2)
                guide2Binding.instrument1Animation.start()
                guide2Binding.instrument2Animation.stop()
            } else {
                ViewUtils.hide(guide2Binding.groupInstrument1)
                ViewUtils.show(guide2Binding.groupInstrument2)
                guide2Binding.instrument1Animation.stop()
                guide2Binding.instrument2Animation.start()
            }
        }

        previousNote = note.note
        // Each call consumes one note, and each tap makes one more call, so prompts step through
        // the list once per tap.
        nextNoteIndex++


        guide2Binding.instrument1.setOnClickListener {
            lifecycleScope.launch {
                animateInstrument(NoteSide.Left)
                // The pause lets the 40 ms press animation and the sound start before the strip
                // updates and the next prompt appears.
                delay(200L)
                // The tapped side is recorded, whichever side was prompted. The score passed to
                // finish is ignored, and guide 3 is shown.
                gameBinding.guideBeatLayout.onNoteClicked(NoteSide.Left.note) {
                    setupGuide3()
                }
                // After the last tap, nextNoteIndex equals list.size, so this call only keeps the
                // overlay shown.
                showClickGuide(list)
            }
        }

        guide2Binding.instrument2.setOnClickListener {
            lifecycleScope.launch {
                animateInstrument(NoteSide.Right)
                delay(200L)
                gameBinding.guideBeatLayout.onNoteClicked(NoteSide.Right.note) {
                    setupGuide3()
                }
                showClickGuide(list)
            }
        }

    }

    /**
     * Guide 3's image is sized and placed to match guideBeatLayout, then filled with a bitmap of
     * it, so the finished beats appear frozen in the same spot.
     */
    private fun setupGuide3() {
        binding.guideLayout.removeAllViews()
        guide3Binding =
            Game2Guide3LayoutBinding.inflate(layoutInflater, binding.guideLayout, true)
        guide3Binding.image.apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.width = gameBinding.guideBeatLayout.width
            params.height = gameBinding.guideBeatLayout.height
            params.topMargin = gameBinding.guideBeatLayout.top
            layoutParams = params

            setImageBitmap(ViewUtils.toBitmap(gameBinding.guideBeatLayout))
        }

        guide3Binding.button.setOnClickListener {
            launchActivity(Game2Activity::class.java)
        }
    }

    /**
     * While the guide overlay is visible, guide 2's instruments animate; otherwise the game
     * screen's do.
     */
    private fun animateInstrument(noteSide: NoteSide) {
        val isOnGuiding = ViewUtils.isVisible(binding.guideLayout)
        val soundId = when (noteSide) {
            NoteSide.Left -> leftSoundId
            NoteSide.Right -> rightSoundId
        }
        val bindingImage = when (noteSide) {
            NoteSide.Left -> if (isOnGuiding) guide2Binding.instrument1 else gameBinding.instrument1
            NoteSide.Right -> if (isOnGuiding) guide2Binding.instrument2 else gameBinding.instrument2
        }

        playSound(soundId)

        // The image scales to 97% about its horizontal center and bottom edge, so it looks pressed
        // down. A 200 px tall image shrinks by 6 px with its bottom fixed.
        val scaleAnimation = ScaleAnimation(
            1f, 0.97f, 1f, 0.97f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f,
        ).apply {
            duration = 40
        }
        bindingImage.startAnimation(scaleAnimation)
    }

}
