/*
 * Runs a guided tutorial on top of the game screen: the game layout is inflated into the base
 * activity, the notes are loaded into the beat layout, and three guide overlays are shown in
 * order. The first overlay's button swaps in the second, replays every note as a timed
 * sound-and-scale highlight, then after a fixed pause hands control to advanceGuide. Each
 * advanceGuide call marks which instrument to tap and rebinds both instrument listeners, so every
 * tap plays, forwards its side to the beat layout and advances again. The beat layout's callback
 * opens the third overlay, which shows a snapshot of the beat layout and launches the game.
 * nextNoteIndex and previousNote carry the guide's position from one call to the next.
 */
package com.dorrerix.metronome.game.game1

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.marginRight
import androidx.lifecycle.lifecycleScope
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.ActivityGame1Binding
import com.dorrerix.metronome.databinding.Game1Guide1LayoutBinding
import com.dorrerix.metronome.databinding.Game1Guide2LayoutBinding
import com.dorrerix.metronome.databinding.Game1Guide3LayoutBinding
import com.dorrerix.metronome.game.GameGuideBaseActivity
import com.dorrerix.metronome.game.GameGuideBaseActivity.NoteSide
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.score.Note
import app.util.ViewUtils

class Game1GuideActivity : GameGuideBaseActivity() {

    lateinit var gameBinding: ActivityGame1Binding
    lateinit var guide1Binding: Game1Guide1LayoutBinding
    lateinit var guide2Binding: Game1Guide2LayoutBinding
    lateinit var guide3Binding: Game1Guide3LayoutBinding

    override fun setupListeners() {
        super.setupListeners()
        // setNotes, advanceGuide and playHighlight all read gameBinding, so it must be inflated
        // here before any of them run.
        gameBinding = ActivityGame1Binding.inflate(layoutInflater, binding.gameLayout, true)

        // The top margin depends on titleBarHeight, so it is applied just before the first draw;
        // right is passed its current value so it stays as it was.
        gameBinding.retryBtn.doOnPreDraw {
            ViewUtils.setMargins(
                gameBinding.retryBtn,
                top = titleBarHeight + resources.getDimension(R.dimen.divider_2dp).toInt(),
                right = gameBinding.retryBtn.marginRight
            )
        }
    }

    override fun setNotes(noteList: List<Note>) {
        gameBinding.beatLayout.setData(noteList)

        ViewUtils.show(binding.guideLayout)
        guide1Binding =
            Game1Guide1LayoutBinding.inflate(layoutInflater, binding.guideLayout, true)

        guide1Binding.btnHitTheBar.setOnClickListener {
            binding.guideLayout.removeAllViews()
            guide2Binding =
                Game1Guide2LayoutBinding.inflate(layoutInflater, binding.guideLayout, true)
            ViewUtils.relayout(binding.guideLayout)

            // play hint first
            noteList.forEach { note ->
                lifecycleScope.launch {
                    delay(note.startMillis())
                    playHighlight(
                        when (note.note) {
                            NoteSide.Left.note -> NoteSide.Left
                            else -> NoteSide.Right
                        }
                    )
                }
            }
            lifecycleScope.launch {
                // This coroutine starts at the same moment as the note coroutines, so advanceGuide
                // runs 2664 ms after the click however the notes are timed.
                delay(2664L)

                advanceGuide(noteList)
            }
        }
    }

    private fun advanceGuide(notes: List<Note>) {
        ViewUtils.show(binding.guideLayout)
        ViewUtils.show(gameBinding.beatLayout)

        // Once the next note's index reaches notes.size, every note has been shown and no new
        // listeners are set.
        if (nextNoteIndex == notes.size) {
            return
        }
        val currentNote = notes[nextNoteIndex]
        // The hand hint only switches when the side changes from the last note.
        if (currentNote.note != previousNote) {
            if (currentNote.note == NoteSide.Left.note) {
                ViewUtils.show(guide2Binding.groupInstrument1)
                ViewUtils.hide(guide2Binding.groupInstrument2)
                guide2Binding.firstHand.start()
                guide2Binding.secondHand.stop()
            } else {
                ViewUtils.hide(guide2Binding.groupInstrument1)
                ViewUtils.show(guide2Binding.groupInstrument2)
                guide2Binding.firstHand.stop()
                guide2Binding.secondHand.start()
            }
        }
        // Recording the side and moving the index lets the next call compare against this note and
        // read the one after it.
        previousNote = currentNote.note
        nextNoteIndex += 1
        // Setting the listeners again on each call replaces the old ones. A tap highlights, waits
        // 200 ms, forwards the side with setupGuide3 as the callback, then advances.
        guide2Binding.instrument1.setOnClickListener {
            lifecycleScope.launch {
                playHighlight(NoteSide.Left)
                delay(200)
                gameBinding.beatLayout.handleClick(NoteSide.Left.note) {
                    setupGuide3()
                }
                advanceGuide(notes)
            }
        }
        guide2Binding.instrument2.setOnClickListener {
            lifecycleScope.launch {
                playHighlight(NoteSide.Right)
                delay(200)
                gameBinding.beatLayout.handleClick(NoteSide.Right.note) {
                    setupGuide3()
                }
                advanceGuide(notes)
            }
        }

    }

    private fun setupGuide3() {
        binding.guideLayout.removeAllViews()
        guide3Binding =
            Game1Guide3LayoutBinding.inflate(layoutInflater, binding.guideLayout, true)

        (guide3Binding.hintImage.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = gameBinding.beatLayout.width
            height = gameBinding.beatLayout.height
            topMargin = gameBinding.beatLayout.top
        }.let {
            guide3Binding.hintImage.layoutParams = it
        }

        guide3Binding.hintImage.setImageBitmap(ViewUtils.toBitmap(gameBinding.beatLayout))
        guide3Binding.actionButton.setOnClickListener {
            launchActivity(Game1Activity::class.java)
        }
    }

    private fun playHighlight(side: NoteSide) {
        val soundId: Int
        val hintView: View
        when (side) {
            NoteSide.Left -> {
                soundId = leftSoundId
                // advanceGuide keeps the guide layout shown, so during the guide the overlay
                // instruments pulse rather than the game's own.
                hintView = if (ViewUtils.isShowing(binding.guideLayout)) {
                    guide2Binding.instrument1
                } else {
                    gameBinding.instrument1
                }
            }

            NoteSide.Right -> {
                soundId = rightSoundId
                hintView = if (ViewUtils.isShowing(binding.guideLayout)) {
                    guide2Binding.instrument2
                } else {
                    gameBinding.instrument2
                }
            }
        }
        playSound(soundId)
        // The view shrinks to 90% around its centre for 40 ms, giving a short press pulse before
        // it returns to full size.
        val scaleAnimation =
            ScaleAnimation(
                1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        scaleAnimation.duration = 40L
        hintView.startAnimation(scaleAnimation)
    }

    /**
     * The base activity reads this resource for the left side, as it reads the next one for the
     * right.
     */
    override fun getLeftSoundResId(): Int {
        return R.raw.left_1_2
    }

    override fun getRightSoundResId(): Int {
        return R.raw.right_1_4
    }

}
