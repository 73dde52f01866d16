/*
 * Shows the metronome tempo as a rotating dial and lets the user change it by dragging around a
 * ring. LiveData from the view model shared with the parent fragment drives the dial angle, the
 * number text and the beat indicator. Two channels drive fade animations, one on start and one on
 * each beat. Touch input goes the other way: a press in the ring stops playback, each move turns
 * the dial and rewrites the number, and release parses that number into the view model and
 * restarts if it was playing. Angle and bpm map linearly, from 30 bpm at 0° to 250 bpm at 360°.
 */
package com.dorrerix.metronome.metronome.childfragment

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.umeng.analytics.MobclickAgent
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.R
import com.dorrerix.metronome.metronome.MetronomeFragment
import com.dorrerix.metronome.metronome.view.DiscIndicatorView
import com.dorrerix.metronome.metronome.viewmodel.MetronomeEvent
import com.dorrerix.metronome.metronome.viewmodel.MetronomeViewModel
import kotlinx.coroutines.channels.consumeEach
import timber.log.Timber
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class DiscFragment : Fragment(R.layout.fragment_disc) {

    /**
     * Scoped to the parent fragment, so this dial reads and writes the same tempo and playback
     * state as its sibling views.
     */
    private val viewModel: MetronomeViewModel by lazy {
        ViewModelProvider(requireParentFragment()).get(MetronomeViewModel::class.java)
    }

    private val metronomeFragment by lazy {
        requireParentFragment() as MetronomeFragment
    }

    /**
     * Whether playback was running when the current drag began; set on press and read on release
     * to decide whether to restart.
     */
    private var isRunning = false
    private var needSetBpmPosition = true
    /**
     * Previous touch position, kept between events so each move can measure the angle turned since
     * the last one.
     */
    private var lastX = 0f
    private var lastY = 0f

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()
        initObserver()
        Timber.d("disc onActivityCreated")
    }

    private fun initObserver() {
        viewModel.bpm.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.bpmNumber).text = it.toString()
            // Maps 30..250 bpm onto 0..360 degrees: 140 bpm gives (110 / 220) * 360 = 180°.
            val rotation = ((it - 30).toFloat() / 220) * 360
            requireView().findViewById<ConstraintLayout>(R.id.scaleLayout).rotation = rotation
        }

        viewModel.event.observe(viewLifecycleOwner) {
            Timber.d("event discFragment: $it")
            when (it) {
                MetronomeEvent.Stop -> {
                   stop()
                }
                else -> {
                }
            }
        }
        // Runs until the channel closes or the fragment's scope is cancelled; each received value
        // is used as the fade duration in milliseconds.
        lifecycleScope.launchSafe {
            viewModel.startChannel.consumeEach {
                requireView().findViewById<View>(R.id.scaleView).animate()
                    .alpha(0f).apply {
                        duration = it
                    }
            }
        }

        lifecycleScope.launchSafe {
            // Each beat restarts the flash: pick stressed or normal artwork, snap alpha back to 1,
            // then fade out over the beat's period so the flash spans one beat.
            viewModel.beatChannel.consumeEach {
                requireView().findViewById<View>(R.id.scaleView).setBackgroundResource(
                    if (it.stressed)
                        R.drawable.disc_scale_ic_stressed
                    else
                        R.drawable.disc_scale_ic_normal
                )

                requireView().findViewById<View>(R.id.scaleView).alpha = 1f
                requireView().findViewById<View>(R.id.scaleView).animate()
                    .alpha(0f).apply {
                        duration = it.period
                    }

                requireView().findViewById<DiscIndicatorView>(R.id.indicatorView).setBeat(it)
            }
        }

        viewModel.tempo.observe(viewLifecycleOwner) {
            requireView().findViewById<DiscIndicatorView>(R.id.indicatorView).setCount(it.count)
        }
    }

    /**
     * Cancelling first keeps a running fade from overriding the alpha reset below.
     */
    private fun stop(){
        requireView().findViewById<View>(R.id.scaleView).animate().cancel()
        requireView().findViewById<View>(R.id.scaleView).alpha = 1f
        requireView().findViewById<View>(R.id.scaleView).setBackgroundResource(R.drawable.disc_scale_ic_normal)
        requireView().findViewById<DiscIndicatorView>(R.id.indicatorView).stop()
    }

    private fun initView() {
        requireView().findViewById<ConstraintLayout>(R.id.bgView).also { bgView ->
            bgView.doOnPreDraw {
                val shadowSize = (bgView.width.toFloat() / 350 * 434).toInt()
                requireView().findViewById<View>(R.id.shadowView).layoutParams =
                    requireView().findViewById<View>(R.id.shadowView).layoutParams.also {
                        it.width = shadowSize
                        it.height = shadowSize
                    }
            }
        }

        requireView().findViewById<View>(R.id.scaleView).doOnPreDraw {
            // Thumb size and its circle radius both scale with the scale view's width, keeping the
            // thumb on the ring at any screen size.
            val thumbSize = (it.width.toFloat() / 275.5 * 33).toInt()
            requireView().findViewById<View>(R.id.bpmThumb).layoutParams =
                (requireView().findViewById<View>(R.id.bpmThumb).layoutParams as ConstraintLayout.LayoutParams).also { params ->
                    params.width = thumbSize
                    params.height = thumbSize
                    params.circleRadius = (it.width * 0.4092558983666062).toInt()
                }
        }

        requireView().findViewById<View>(R.id.touchView).setOnTouchListener { view, event ->
            val circleCenterX = requireView().findViewById<View>(R.id.touchView).width / 2
            val circleCenterY = requireView().findViewById<View>(R.id.touchView).height / 2

            // True when the touch lies between two thirds of the radius and the full radius
            fun isInRing(x: Float, y: Float): Boolean {
                // For a 300 px wide view the centre is 150 and the ring covers distances 100 to
                // 150.
                val touchCenterDistance = sqrt(
                    (abs(x - circleCenterX)).toDouble().pow(2.0).toFloat()
                            + (abs(y - circleCenterY)).toDouble().pow(2.0).toFloat()
                )
                return touchCenterDistance <= circleCenterX && touchCenterDistance >= circleCenterX * (2f / 3)
            }

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Cleared on every press, so a press outside the ring never triggers a restart
                    // on release.
                    isRunning = false
                    if (isInRing(event.x, event.y)) {
                        // Turns off the parent's input so the drag turns the dial instead of being
                        // taken by the parent.
                        metronomeFragment.setUserInputEnabled(false)
                        isRunning = viewModel.isRunning
                        if (isRunning){
                            viewModel.stop()
                            stop()
                        }
                        MobclickAgent.onEvent(requireContext(),"style_1_circle")
                    }
                }
                // Commits whatever number the moves left in the text, then resumes playback if the
                // press stopped it.
                MotionEvent.ACTION_UP -> {
                    metronomeFragment.setUserInputEnabled(true)
                    needSetBpmPosition = false
                    val bpm =
                        requireView().findViewById<TextView>(R.id.bpmNumber).text.toString()
                            .toInt()
                    viewModel.setBpm(bpm)
                    needSetBpmPosition = true
                    if (isRunning){
                        viewModel.start(false)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Angle in degrees turned between the last and current touch. The quadrant of
                    // the current point picks the axis atan2 measures from. The signs make a
                    // clockwise drag give a positive delta in every quadrant.
                    var rotation = 0f
                    if (event.x < circleCenterX) {
                        if (event.y < circleCenterY) {
                            // Example: going from 30° to 40° above the leftward axis adds 10°,
                            // about 6 bpm.
                            rotation -= (atan2(
                                (circleCenterY.toFloat() - lastY).toDouble(),
                                (circleCenterX.toFloat() - lastX).toDouble()
                            ).toFloat() * 180 / Math.PI).toFloat()
                            rotation += (atan2(
                                (circleCenterY.toFloat() - event.y).toDouble(),
                                (circleCenterX.toFloat() - event.x).toDouble()
                            ).toFloat() * 180 / Math.PI).toFloat()
                        } else {
                            rotation += (atan2(
                                (lastY - circleCenterY).toDouble(),
                                (circleCenterX.toFloat() - lastX).toDouble()
                            ).toFloat() * 180 / Math.PI).toFloat()
                            rotation -= (atan2(
                                (event.y - circleCenterY).toDouble(),
                                (circleCenterX.toFloat() - event.x).toDouble()
                            ).toFloat() * 180 / Math.PI).toFloat()
                        }
                    } else {
                        if (event.y < circleCenterY) {
                            rotation += (atan2(
                                (circleCenterY.toFloat() - lastY).toDouble(),
                                (lastX - circleCenterX.toFloat()).toDouble()
                            ).toFloat() * 180 / Math.PI).toFloat()
                            rotation -= (atan2(
                                (circleCenterY.toFloat() - event.y).toDouble(),
                                (event.x - circleCenterX.toFloat()).toDouble()
                            ).toFloat() * 180 / Math.PI).toFloat()
                        } else {
                            rotation -= (atan2(
                                (lastY - circleCenterY).toDouble(),
                                (lastX - circleCenterX.toFloat()).toDouble()
                            ).toFloat() * 180 / Math.PI).toFloat()
                            rotation += (atan2(
                                (event.y - circleCenterY).toDouble(),
                                (event.x - circleCenterX.toFloat()).toDouble()
                            ).toFloat() * 180 / Math.PI).toFloat()
                        }
                    }

                    // Clamped to 0..360 so the dial never wraps and bpm stays within 30..250.
                    val finalRotation =
                        (requireView().findViewById<ConstraintLayout>(R.id.scaleLayout).rotation + rotation).coerceAtLeast(
                            0f
                        ).coerceAtMost(360f)
                    requireView().findViewById<ConstraintLayout>(R.id.scaleLayout).rotation =
                        finalRotation

                    // Inverse of the observer's mapping, rounded by adding 0.5: 90° gives 55 + 30
                    // + 0.5 = 85.5, which truncates to 85.
                    val bpm =
                        ((finalRotation / 360) * 220 + 30 + 0.5).toInt()

                    // Ticks only when the shown number changes, not on every move event.
                    if (bpm != requireView().findViewById<TextView>(R.id.bpmNumber).text.toString().toInt()){
                        viewModel.scrollTick()
                    }

                    requireView().findViewById<TextView>(R.id.bpmNumber).text =
                        bpm.toString()
                }
            }
            // Updated after every event, the press included, so the first move measures from where
            // the finger landed.
            lastX = event.x
            lastY = event.y
            // Consuming every event keeps the move and up events coming to this listener.
            return@setOnTouchListener true
        }
    }

}
