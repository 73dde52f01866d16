/*
 * Drives the main metronome screen. It wires the buttons to MetronomeViewModel, mirrors the view
 * model's LiveData into icons, text and an ad banner, and hosts a ViewPager2 with an effectively
 * endless page count whose pages alternate between PointerFragment and DiscFragment. Setup runs in
 * onActivityCreated in a fixed order: EventBus registration, view wiring, observers, then the
 * privacy dialog. The EventBus subscription is dropped in onDestroy. Flags and counters (privacy
 * and guide shown, last page, stop count) are kept in BaseValue, so they carry over between runs
 * of this code.
 */
package com.dorrerix.metronome.metronome

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.LoadRequestBuilder
import com.umeng.analytics.MobclickAgent
import com.dorrerix.base.BaseValue
import com.dorrerix.base.ui.PrivacyAgreementDialog
import com.dorrerix.base.utils.goFavorableComment
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.setVisible
import com.dorrerix.metronome.R
import com.dorrerix.metronome.event.PlayGameEvent
import com.dorrerix.metronome.metronome.childfragment.DiscFragment
import com.dorrerix.metronome.metronome.childfragment.PointerFragment
import com.dorrerix.metronome.metronome.viewmodel.MetronomeStatus
import com.dorrerix.metronome.metronome.viewmodel.MetronomeViewModel
import com.dorrerix.metronome.ui.AboutActivity
import com.dorrerix.metronome.ui.VipActivity
import com.dorrerix.metronome.ui.WebViewActivity
import com.dorrerix.metronome.ui.guide.ScrollGuideDialog
import com.dorrerix.push.PushUtil
import com.dorrerix.wechat.WXManager
import kotlinx.android.synthetic.main.fragment_metronome.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.viewmodel.ext.android.getViewModel
import kotlin.math.abs

@Suppress("DEPRECATION")
class MetronomeFragment : Fragment(R.layout.fragment_metronome) {
    /**
     * Built once in initView with the shared view model, then reused for every tap on tempoBtn.
     */
    private var tempoDialog: TempoDialog? = null
    /**
     * Resolved through Koin on first access. NONE skips locking, which only holds while every
     * access comes from the main thread, as all callers here do.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<MetronomeViewModel>()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with the unregister in onDestroy, so onEvent can only be delivered between these
        // two points.
        EventBus.getDefault().register(this)
        initView()
        initObservers()
        checkPrivacy()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the swipe guide at most once. The flag is saved right after show(), not when a
     * direction is chosen, so closing the guide without choosing also counts as seen.
     */
    private fun checkScrollGuide() {
        val showGuide = BaseValue.get("show_scroll_guide", false)
        if (!showGuide) {
            ScrollGuideDialog(requireContext()) { direction ->
                when (direction) {
                    ScrollGuideDialog.Direction.Next -> {
                        // One step forward or back. Because the pager starts near the middle of
                        // Int.MAX_VALUE pages, a single step stays in range.
                        requireView().viewPager.currentItem = requireView().viewPager.currentItem + 1
                    }
                    ScrollGuideDialog.Direction.Previous -> {
                        requireView().viewPager.currentItem = requireView().viewPager.currentItem - 1
                    }
                }
            }.show()
            BaseValue.save("show_scroll_guide", true)
        }
    }

    /**
     * Only setAgree saves the flag, so this dialog comes back each time this runs until the user
     * agrees. Disagreeing finishes the host activity.
     */
    private fun checkPrivacy() {
        val showPrivacy = BaseValue.get("show_privacy", false)
        if (!showPrivacy) {
            PrivacyAgreementDialog(requireContext()).apply {
                setAppName(getString(R.string.app_name))
                setClickUserAgreement {
                    // Both agreement links open in WebViewActivity, with the URL passed under the
                    // extra_web_url key.
                    val intent = Intent(requireContext(), WebViewActivity::class.java)
                    intent.putExtra(
                        "extra_web_url",
                        "https://share.example/s/b1b48b95-605d-453c-bb13-73adae51cf42"
                    )
                    requireContext().startActivity(intent)
                }
                setClickPrivacyAgreement {
                    val intent = Intent(requireContext(), WebViewActivity::class.java)
                    intent.putExtra(
                        "extra_web_url",
                        "https://share.example/s/ea6de3db-7b96-4d14-9569-676bfa97e3df"
                    )
                    requireContext().startActivity(intent)
                }
                setDisagree {
                    requireActivity().finish()
                }
                setAgree {
                    BaseValue.save("show_privacy", true)
                }
            }.show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initObservers() {
        viewModel.status.observe(viewLifecycleOwner) {
            when (it) {
                MetronomeStatus.Stopped -> {
                    requireView().playBtn.setImageResource(R.drawable.play_btn_bg)
                }
                MetronomeStatus.Playing -> {
                    requireView().playBtn.setImageResource(R.drawable.stop_btn_bg)
                }
            }
        }

        viewModel.tempo.observe(viewLifecycleOwner) {
            // For example, count 3 and note 4 display as "3/4".
            requireView().tempoText.text = "${it.count}/${it.note}"
        }

        viewModel.sound.observe(viewLifecycleOwner) {
            requireView().soundText.text = it.toString()
        }

        viewModel.shake.observe(viewLifecycleOwner) {
            requireView().shakeIcon.setImageResource(
                if (it) {
                    R.drawable.shake_on_ic
                } else {
                    R.drawable.shake_off_ic
                }
            )
        }

        viewModel.flashLight.observe(viewLifecycleOwner) {
            requireView().flashLightIcon.setImageResource(
                if (it) {
                    R.drawable.flashlight_ic_on
                } else {
                    R.drawable.flashlight_ic_off
                }
            )
        }

        viewModel.showHomeAd.observe(viewLifecycleOwner) {
            requireView().adView.setVisible(it)
        }

        // Each new homeAd reloads the image into adView through Coil and replaces the click
        // listener, so a click always acts on the most recent ad.
        viewModel.homeAd.observe(viewLifecycleOwner) {
            val view = requireView().adView
            val imageLoader = Coil.imageLoader(view.context)
            val request = LoadRequestBuilder(view.context)
                .data(it.imageUrl)
                .target(view)
                .build()
            imageLoader.execute(request)
            requireView().adView.setOnClickListener { _ ->
                if (it.clickDisappear) {
                    // Hiding goes through showHomeAd rather than the view, so the observer above
                    // updates the banner's visibility.
                    viewModel.showHomeAd.value = false
                }
                // adType 1 passes linkUrl to PushUtil. Any other value passes it to
                // WXManager.jumpMini. reportAd runs after either branch.
                if (it.adType == 1) {
                    PushUtil.push(requireContext(), it.linkUrl)
                } else {
                    WXManager.jumpMini(it.linkUrl)
                }
                viewModel.reportAd(it.adId)
            }
        }

        viewModel.goVip.observe(viewLifecycleOwner) {
            val intent = Intent(requireContext(), VipActivity::class.java)
            requireContext().startActivity(intent)
        }
    }

    private fun initView() {
        tempoDialog = TempoDialog(requireContext(), viewModel)

        initClick()
        initViewPager()
        // Selections made in bpmLayout are forwarded unchanged to changeBpmConfig.
        requireView().bpmLayout.bpmSelect = {
            viewModel.changeBpmConfig(it)
        }
    }

    private fun initViewPager() {
        requireView().viewPager.adapter = ViewPagerAdapter()
        requireView().viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Each selection is saved, so the next setup reopens the same page and style.
                BaseValue.save("page_position", position)
                if (isFirstIndex(position)) {
                    requireView().indicator0.isSelected = true
                    requireView().indicator1.isSelected = false
                    MobclickAgent.onEvent(requireContext(), "style_1")
                } else {
                    requireView().indicator0.isSelected = false
                    requireView().indicator1.isSelected = true
                    MobclickAgent.onEvent(requireContext(), "style_2")
                }
            }
        })
        // The default of Int.MAX_VALUE / 2 (1073741823) sits mid-range, so the user can swipe in
        // either direction. A saved position is restored without animation.
        val position = BaseValue.get("page_position", Int.MAX_VALUE / 2)
        requireView().viewPager.setCurrentItem(position, false)
    }

    private fun initClick() {
        requireView().aboutBtn.setSafeOnClickListener {
            val intent = Intent(requireContext(), AboutActivity::class.java)
            requireContext().startActivity(intent)
        }
        requireView().tempoBtn.setOnClickListener {
            tempoDialog?.show()
        }
        requireView().vipBtn.setSafeOnClickListener {
            val intent = Intent(requireContext(), VipActivity::class.java)
            requireContext().startActivity(intent)
        }

        requireView().shakeBtn.setOnClickListener {
            viewModel.changeShake()
        }
        requireView().flashLightBtn.setOnClickListener {
            viewModel.changeFlashLight()
            MobclickAgent.onEvent(requireContext(), "light")
        }
        requireView().soundBtn.setOnClickListener {
            viewModel.changeSound()
        }

        // play() is called first. The branch then reads status.value as play() left it: Playing
        // leads to playEvent, and any other status takes the stop path.
        requireView().playBtn.setOnClickListener {
            viewModel.play()

            if (viewModel.status.value == MetronomeStatus.Playing) {
                viewModel.playEvent()
            } else {
                checkScrollGuide()
                MobclickAgent.onEvent(requireContext(), "stop")
                // The counter defaults to 1 and rises by one on each stop. A value of 3 (the third
                // stop) triggers goFavorableComment, and 10, 20 and so on open VipActivity.
                val count = BaseValue.get("stop_count", 1)
                if (count == 3) {
                    requireContext().goFavorableComment()
                }
                if (count % 10 == 0) {
                    val intent = Intent(requireContext(), VipActivity::class.java)
                    requireContext().startActivity(intent)
                }
                BaseValue.save("stop_count", count + 1)
            }
        }

        requireView().addBpm.setOnClickListener {
            // When getBpmConfig returns null, nothing is added, but the analytics event below is
            // still logged.
            viewModel.getBpmConfig()?.run {
                requireView().bpmLayout.add(this)
            }
            MobclickAgent.onEvent(requireContext(), "Add-BPM")
        }
    }

    /**
     * Turns swiping between the pager's pages on or off. Programmatic moves such as those from the
     * scroll guide are not affected by this flag.
     */
    fun setUserInputEnabled(enabled: Boolean) {
        requireView().viewPager.isUserInputEnabled = enabled
    }

    /**
     * The page kind depends on the parity of the distance from the midpoint. 1073741823 gives 0
     * and counts as first (PointerFragment). 1073741824 and 1073741822 both give 1 (DiscFragment).
     * The indicators use the same test.
     */
    private fun isFirstIndex(position: Int) = abs(position - Int.MAX_VALUE / 2) % 2 == 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PlayGameEvent) {
        // The Playing guard means play() is only called from here while the metronome is running,
        // so this event never starts it.
        if (viewModel.status.value == MetronomeStatus.Playing) {
            viewModel.play() // 关闭节拍器
        }
    }

    /**
     * Int.MAX_VALUE items make the pager effectively endless. FragmentStateAdapter asks for a
     * fragment per position as pages are needed, and only two fragment classes alternate.
     */
    inner class ViewPagerAdapter : FragmentStateAdapter(this@MetronomeFragment) {
        override fun getItemCount(): Int {
            return Int.MAX_VALUE
        }

        override fun createFragment(position: Int) =
            if (isFirstIndex(position)) PointerFragment() else DiscFragment()
    }
}
