/*
 * Shows one onboarding page. It reads its position from the arguments, logs an analytics event for
 * that page, and sets the image and title from the matching entries of two parallel arrays. Its
 * button posts GuideNextEvent on the default EventBus, which the hosting activity handles.
 */
package com.dorrerix.metronome.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent
import com.dorrerix.metronome.R
import com.dorrerix.metronome.event.GuideNextEvent
import org.greenrobot.eventbus.EventBus

class GuideFragment : Fragment(R.layout.fragment_guide) {

    companion object {
        const val EXTRA_POSITION = "extra_position"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Missing arguments fall back to page 0.
        val pos = arguments?.getInt(EXTRA_POSITION, 0) ?: 0
        // The event name is 1-based: position 0 logs "startguide_1".
        MobclickAgent.onEvent(requireContext(), "startguide_${pos + 1}")
        requireView().findViewById<ImageView>(R.id.guideImg).apply {
            // Only positions 0 to 2 have entries, and a higher position throws
            // ArrayIndexOutOfBoundsException.
            setImageResource(guideImgArray[pos])
        }

        requireView().findViewById<ImageView>(R.id.guideTitle).apply {
            setImageResource(guideTitleArray[pos])
        }
        requireView().findViewById<TextView>(R.id.nextBtn).setOnClickListener {
            EventBus.getDefault().post(GuideNextEvent())
        }
    }
}

/**
 * Page images indexed by position. This array and guideTitleArray must stay in the same order and
 * have the same size.
 */
internal val guideImgArray =
    arrayOf(
        R.drawable.guide_img1,
        R.drawable.guide_img2,
        R.drawable.guide_img3
    )

internal val guideTitleArray =
    arrayOf(
        R.drawable.guide_title_1,
        R.drawable.guide_title_2,
        R.drawable.guide_title_3
    )
