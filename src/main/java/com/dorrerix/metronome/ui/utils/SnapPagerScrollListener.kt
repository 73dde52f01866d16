package com.dorrerix.metronome.ui.utils

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells [listener] the position of the item the [snapHelper] snaps to, once per change: while
 * scrolling ([ON_SCROLL]) or when the list comes to rest ([ON_SETTLED]). The first position found
 * is told only with [notifyOnInit].
 */
class SnapPagerScrollListener(
    private val snapHelper: PagerSnapHelper,
    private val type: Int,
    private val notifyOnInit: Boolean,
    private val listener: OnChangeListener
) : RecyclerView.OnScrollListener() {
    companion object {
        const val ON_SCROLL = 0
        const val ON_SETTLED = 1
    }

    interface OnChangeListener {
        fun onSnapped(position: Int)
    }

    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (type == ON_SCROLL || snapPosition == RecyclerView.NO_POSITION) {
            onPosition(recyclerView)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (type == ON_SETTLED && newState == RecyclerView.SCROLL_STATE_IDLE) {
            onPosition(recyclerView)
        }
    }

    private fun onPosition(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        val view = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(view)
        if (position == snapPosition) return
        val first = snapPosition == RecyclerView.NO_POSITION
        snapPosition = position
        if (!first || notifyOnInit) {
            listener.onSnapped(position)
        }
    }
}
