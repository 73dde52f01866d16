/*
 * Shows a transparent guide dialog that watches touches on its whole window and turns one swipe
 * into a page-turn request passed to the caller's callback. The touch-down position is stored,
 * then compared with the touch-up position.
 */
package com.dorrerix.metronome.ui.guide

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatDialog

import com.dorrerix.metronome.R

import kotlin.math.abs

import timber.log.Timber

class ScrollGuideDialog(context: Context, private val scrollPage: (Direction) -> Unit) :
    AppCompatDialog(context, R.style.TransparentDialog) {

    /**
     * Coordinates from the latest ACTION_DOWN, read on ACTION_UP to measure the swipe.
     */
    private var lastX = 0f
    private var lastY = 0f

    enum class Direction {
        Previous, Next
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_scroll_guide)
        val window = window ?: return
        val decorView = window.decorView ?: return
        // A mostly horizontal swipe closes the guide and turns the page
        decorView.setOnTouchListener { _, event ->
            Timber.d("ScrollGuideDialog ${event.x}")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.x
                    lastY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    val x = event.x
                    val y = event.y
                    // Equal or mostly vertical movement leaves the dialog open and calls nothing.
                    if (abs(x - lastX) > abs(y - lastY)) {
                        dismiss()
                        // Release to the right of the press maps to Previous, to the left to Next;
                        // e.g. down at x 300, up at x 100 gives Next.
                        if (x > lastX) {
                            scrollPage(Direction.Previous)
                        } else {
                            scrollPage(Direction.Next)
                        }
                    }
                }
            }
            // Returning true consumes every event, including ACTION_DOWN, so the later ACTION_UP
            // is still delivered to this listener.
            true
        }
    }


}
