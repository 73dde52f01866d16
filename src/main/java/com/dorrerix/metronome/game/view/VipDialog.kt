/*
 * Shows a VIP prompt with two choices: become VIP, or watch a reward ad, except in the normal
 * channel, where the ad button is hidden. The caller must set message, source, both callbacks and
 * activity before the dialog is shown, since onCreate and the click handlers read them. Each click
 * sends an analytics event chosen by source and then runs its action. The ad path loads one
 * rewarded unit; if that fails, it loads a second unit chosen by screen orientation. Any reward
 * dismisses the dialog and then calls onRewardCallback.
 */
package com.dorrerix.metronome.game.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import app.ads.RewardAd
import app.adsdk.AdListener
import app.util.FlavorChecker
import com.dorrerix.metronome.utils.UMengEvent as trackEvent
import com.dorrerix.metronome.utils.UMengEvent as trackEventWithParams
import com.dorrerix.base.utils.gone as hide
import app.vip.VipSource
import com.dorrerix.metronome.databinding.DialogVipBinding

class VipDialog(context: Context) : AppCompatDialog(context) {

    // 消息文本
    var message: String? = null

    // 来源
    var source: VipSource? = null

    // 回调
    lateinit var onVipCallback: () -> Unit

    /**
     * Invoked after the dialog is dismissed when a reward is granted.
     */
    lateinit var onRewardCallback: () -> Unit

    /**
     * Host used to load the ads; must be set before showRewardAd runs.
     */
    lateinit var activity: Activity

    // 布局
    private lateinit var binding: DialogVipBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the PlayPop source sends an event when the dialog is created.
        if (source == VipSource.PlayPop) {
            context.trackEvent("Vip-Play-Pop")
        }

        binding = DialogVipBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 设置点击外部不消失
        setCanceledOnTouchOutside(false)

        // 消息文本
        binding.tvContent.text = message

        // 观看广告
        binding.watchAdBtn.setOnClickListener {
            onWatchAdClicked(it)
        }
        if (FlavorChecker.isNormalChannel()) {
            binding.watchAdBtn.hide()
        }

        // 成为VIP
        binding.btnConfirm.setOnClickListener {
            onVipClicked(it)
        }

    }

    private fun onWatchAdClicked(view: View) {
        // BeatGame uses its own event name; every other source, including null, shares one event
        // with a type parameter.
        if (source == VipSource.BeatGame) {
            context.trackEvent("BeatGame-Ad")
        } else {
            context.trackEventWithParams("Vip-Play-PopClick",
                mapOf("type" to "AD"))
        }
        showRewardAd()
    }

    private fun onVipClicked(view: View) {
        if (source == VipSource.BeatGame) {
            context.trackEvent("BeatGame-Vip")
        } else {
            context.trackEventWithParams("Vip-Play-PopClick",
                mapOf("type" to "VIP"))
        }
        completeVip()
    }


    /**
     * Public, so callers can finish the VIP flow directly; the callback runs before dismiss.
     */
    fun completeVip() {
        onVipCallback()
        dismiss()
    }

    /**
     * 展示广告
     */
    fun showRewardAd() {
        val task = RewardAd(activity, "YOUR_AD_UNIT_ID", listener = object : AdListener {

            override fun onShow() {

            }

            // A failed first load triggers one retry with a unit chosen by orientation; the
            // retry's error handler is empty, so a second failure leaves the dialog open.
            override fun onError(code: Int, message: String?) {
                RewardAd(
                    activity,
                    if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "YOUR_LANDSCAPE_AD_UNIT_ID" else "YOUR_PORTRAIT_AD_UNIT_ID",
                    listener = object : AdListener {
                        override fun onShow() {

                        }

                        override fun onError(code: Int, message: String?) {

                        }

                        override fun onClick() {

                        }

                        override fun onReward() {
                            // Dismisses first, so the reward callback runs after the dialog is
                            // closed.
                            dismiss()
                            onRewardCallback()
                        }

                        override fun close() {
                            dismiss()
                        }

                        override fun complete() {

                        }

                    }).loadFallback()
            }

            override fun onClick() {

            }

            override fun onReward() {
                dismiss()
                onRewardCallback()
            }

            override fun close() {
                dismiss()
            }

            override fun complete() {

            }

        })
        // Starts loading; the listener methods fire later, as the ad loads, shows or fails.
        task.load()
    }
}
