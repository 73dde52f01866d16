package com.dorrerix.metronome.game.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorrerix.metronome.databinding.GuideHandViewBinding

/**
 * A hand over an instrument in the guides. While started it taps up and down, showing where to
 * tap next; stopped, it rests in place.
 */
class GuideHandView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = GuideHandViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * One tap down and back per 666 ms beat.
     */
    private val tap = ObjectAnimator.ofFloat(binding.handView, View.TRANSLATION_Y, 0f, resources.displayMetrics.density * 12).apply {
        duration = 333
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
    }

    fun start() {
        if (!tap.isStarted) tap.start()
    }

    fun stop() {
        tap.cancel()
        binding.handView.translationY = 0f
    }

    fun startHint() = start()

    fun stopHint() = stop()
}
