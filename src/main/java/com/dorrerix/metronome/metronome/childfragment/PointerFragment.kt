/*
 * Drives a metronome screen's swinging pointer and vertical BPM thumb from a view model shared
 * with the parent fragment. Observers keep the BPM text, the thumb position, the beat count and
 * the stopped state in sync. Two coroutines read the start and beat channels and rotate the
 * pointer between -22.5 and 22.5 degrees. A touch listener splits each gesture: horizontal drags
 * hand paging back to the parent, while vertical drags past touch slop stop a running metronome
 * and move the thumb. Release commits the BPM and restarts playback if this drag had stopped it.
 */
package com.dorrerix.metronome.metronome.childfragment

import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setMargins
import com.dorrerix.metronome.R
import com.dorrerix.metronome.metronome.MetronomeFragment
import com.dorrerix.metronome.metronome.view.PointerIndicatorLayout
import com.dorrerix.metronome.metronome.viewmodel.MetronomeEvent
import com.dorrerix.metronome.metronome.viewmodel.MetronomeViewModel
import kotlinx.coroutines.channels.consumeEach
import timber.log.Timber
import kotlin.math.abs
import kotlin.math.roundToInt

class PointerFragment : Fragment(R.layout.fragment_pointer) {
    /**
     * Scoped to the parent fragment, so the parent and its other children see the same BPM, tempo
     * and run state.
     */
    private val viewModel: MetronomeViewModel by lazy { ViewModelProvider(requireParentFragment()).get(
        MetronomeViewModel::class.java) }

    /**
     * Lowest bottom margin for the thumb, which matches 250 bpm.
     */
    private val minMarginBottom by lazy { resources.getDimension(R.dimen.dp_10).toInt() }

    /**
     * Raw coordinates of the previous event, used to get the delta of each move.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Vertical slop is measured from the down point, not from the last move.
     */
    private var touchDownY = 0f
    /**
     * Set once a vertical drag passes slop and kept until the next ACTION_DOWN.
     */
    private var canMoveBpmThumb = false
    /**
     * Records whether this drag stopped a running metronome, so that release can restart it.
     */
    private var isRunning = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()

        viewModel.event.observe(viewLifecycleOwner, Observer {
            Timber.d("event PointerFragment: $it")
            when(it) {
                MetronomeEvent.Stop -> stop()
                else -> {}
            }
        })

        // The observer is deferred until the thumb is laid out, because setBpm needs real view
        // heights; with zero heights every BPM would map to the minimum margin.
        requireView().findViewById<ImageView>(R.id.bpmThumb).doOnPreDraw {
            viewModel.bpm.observe(
                viewLifecycleOwner,
                Observer {
                    setBpm(it)
                }
            )
        }

        viewModel.tempo.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<PointerIndicatorLayout>(R.id.tempoIndicatorLayout).setCount(it.count)
        })

        // Each value is used as the animation duration of the first swing to the left.
        lifecycleScope.launchSafe {
            viewModel.startChannel.consumeEach {
                requireView().findViewById<RelativeLayout>(R.id.pointerLayout).animate().rotation(-22.5f).setDuration(it)
            }
        }

        lifecycleScope.launchSafe {
            viewModel.beatChannel.consumeEach {
                Timber.d("beat : $it")
                // Even counts swing right and odd counts swing left, each over the beat period, so
                // the pointer alternates.
                requireView().findViewById<RelativeLayout>(R.id.pointerLayout)
                    .animate().rotation(if(it.count % 2 == 0) 22.5f else -22.5f).setDuration(it.period)
                requireView().findViewById<PointerIndicatorLayout>(R.id.tempoIndicatorLayout).setBeat(it)
            }
        }
    }

    fun setBpm(bpm: Int) {
        requireView().findViewById<TextView>(R.id.bpmNumber).text = bpm.toString()

        Timber.d("mNeedSetMargin")
        // bpm 范围 30..250，映射为指针刻度上的底部边距
        val marginBottom = minMarginBottom.toFloat() + (requireView().findViewById<ImageView>(R.id.pointerScale).height - requireView().findViewById<ImageView>(R.id.bpmThumb).height).toFloat() / 220 * (250 - bpm)
        requireView().findViewById<ImageView>(R.id.bpmThumb).setMargins(bottom = marginBottom.toInt())
    }

    private fun initView() {
        // The pivot sits at the bottom centre so the pointer swings about its base; it waits for
        // pre-draw because size is zero before layout.
        requireView().findViewById<RelativeLayout>(R.id.pointerLayout).doOnPreDraw {
            requireView().findViewById<RelativeLayout>(R.id.pointerLayout).let {
                it.pivotX = (it.width / 2).toFloat()
                it.pivotY = it.height.toFloat()
            }
        }
        requireView().findViewById<ImageView>(R.id.pointerBg).setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Timber.d("action down")
                    touchDownY = event.rawY
                    canMoveBpmThumb = false
                    isRunning = false
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    Timber.d("action cancle ")
                    // The displayed text is taken as the value to commit, because moveBpmThumb
                    // keeps it current during the drag.
                    val bpm = requireView().findViewById<TextView>(R.id.bpmNumber).text.toString().toInt()
                    viewModel.setBpm(bpm)
                    // Passes true only when the gesture ended with ACTION_UP rather than a cancel.
                    if (isRunning) viewModel.start(event.action == MotionEvent.ACTION_UP)
                }
                MotionEvent.ACTION_MOVE -> {
                    Timber.d("action move")
                    val dx = event.rawX - lastX
                    val dy = event.rawY - lastY
                    (requireParentFragment() as MetronomeFragment).let { metronomeFragment ->
                        if (abs(dx) > abs(dy) && abs(dx) > ViewConfiguration.get(requireContext()).scaledTouchSlop) {
                            Timber.d("action x")
                            // A horizontal move returns early and skips the thumb, so lastX and
                            // lastY are updated here as well.
                            metronomeFragment.setUserInputEnabled(true)
                            lastX = event.rawX
                            lastY = event.rawY
                            return@setOnTouchListener true
                        } else {
                            Timber.d("action y ${abs(event.rawY - touchDownY)}")
                            // Parent paging is turned off so the vertical drag stays with this
                            // view.
                            metronomeFragment.setUserInputEnabled(false)
                        }
                    }
                    // Runs once per gesture, when the vertical distance first exceeds slop: a
                    // running metronome is stopped and its pointer reset.
                    if (!canMoveBpmThumb && abs(event.rawY - touchDownY) > ViewConfiguration.get(requireContext()).scaledTouchSlop) {
                        isRunning = viewModel.isRunning
                        if (isRunning) {
                            viewModel.stop()
                            stop()
                        }
                        canMoveBpmThumb = true
                    }
                    if (canMoveBpmThumb) {
                        // A downward drag gives a positive dy, which lowers the margin and raises
                        // the BPM.
                        moveBpmThumb(dy.toInt())
                    }
                }
            }
            lastX = event.rawX
            lastY = event.rawY
            return@setOnTouchListener true
        }
    }

    private fun moveBpmThumb(dy: Int) {
        val bottomMargin =
            (requireView().findViewById<ImageView>(R.id.bpmThumb).layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                ?: 0
        // Kept between the minimum margin and the minimum plus the free travel (scale height minus
        // thumb height).
        val nextBottomMargin = (bottomMargin - dy)
            .coerceAtLeast(minMarginBottom) // 高度不能小于最小高度
            .coerceAtMost(
                minMarginBottom + requireView().findViewById<ImageView>(R.id.pointerScale).height -
                        requireView().findViewById<ImageView>(R.id.bpmThumb).height
            ) // 高度不能超过总可变化高度
        requireView().findViewById<ImageView>(R.id.bpmThumb).setMargins(
            bottom = nextBottomMargin
        )
        // Inverse of the mapping in setBpm. For example, a margin of min + 220 over a travel of
        // 440 gives 250 - 0.5 × 220 = 140.
        val bpm = (250 - (nextBottomMargin - minMarginBottom).toFloat() / (minMarginBottom + requireView().findViewById<ImageView>(R.id.pointerScale).height -
                requireView().findViewById<ImageView>(R.id.bpmThumb).height - minMarginBottom) * 220).roundToInt()
        // scrollTick fires only when the rounded BPM changes, not on every pixel of movement.
        if (bpm != requireView().findViewById<TextView>(R.id.bpmNumber).text.toString().toInt()) {
            viewModel.scrollTick() // bpm 改变时触发 scrollTick
        }
        requireView().findViewById<TextView>(R.id.bpmNumber).text = bpm.toString() // 同时更新文本框
    }

    /**
     * Stops the indicator, cancels any pending swing and snaps the pointer upright.
     */
    private fun stop() {
        requireView().findViewById<PointerIndicatorLayout>(R.id.tempoIndicatorLayout).stop()
        requireView().findViewById<RelativeLayout>(R.id.pointerLayout).animate().cancel()
        requireView().findViewById<RelativeLayout>(R.id.pointerLayout).rotation = 0f
    }
}
