/*
 * Runs a three-page onboarding pager. A page-change callback swaps the indicator image. The
 * activity subscribes to the default EventBus from onCreate until onDestroy. Each GuideNextEvent
 * moves the pager forward one page. On the last page it instead starts MainActivity with
 * "show_vip_page" set to true and finishes.
 */
package com.dorrerix.metronome.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ktx.immersionBar
import com.dorrerix.metronome.MainActivity
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.event.GuideNextEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GuideActivity : BaseActivity(R.layout.activity_guide) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersionBar()
        // Registration has to come before any page's button can post GuideNextEvent, and it is
        // undone in onDestroy.
        EventBus.getDefault().register(this)
        findViewById<ViewPager2>(R.id.viewPager).apply {
            adapter = ViewPagerAdapter()
        }

        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    findViewById<ImageView>(R.id.guideIndicator).apply {
                        setImageResource(
                            when (position) {
                                0 -> {
                                    R.drawable.guide_indicator_0
                                }
                                1 -> {
                                    R.drawable.guide_indicator_1
                                }
                                else -> {
                                    R.drawable.guide_indicator_2
                                }
                            }
                        )
                    }
                }
            }
        )
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the pager can be changed here
     * whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuideNextEvent) {
        val viewPager: ViewPager2 = findViewById(R.id.viewPager)
        val currentItem = viewPager.currentItem
        // 2 is the last index given the item count of 3: from page 1 the pager moves to 2, and
        // from page 2 it leaves the guide.
        if (currentItem < 2) {
            viewPager.currentItem = currentItem + 1
        } else {
            startActivity(Intent(this, MainActivity::class.java).apply {
                putExtra("show_vip_page", true)
            })
            finish()
        }
    }

    /**
     * Declared inner so it can hand the enclosing activity to FragmentStateAdapter as the host.
     */
    inner class ViewPagerAdapter() : FragmentStateAdapter(this@GuideActivity) {
        override fun getItemCount() = 3

        override fun createFragment(position: Int): Fragment {
            // The position goes in the arguments bundle so a recreated fragment can still read it.
            return GuideFragment().apply {
                arguments = Bundle().apply {
                    putInt(GuideFragment.EXTRA_POSITION, position)
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
