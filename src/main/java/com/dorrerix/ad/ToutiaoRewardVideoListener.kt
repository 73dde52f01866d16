package com.dorrerix.ad

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/**
 * Handles a reward video load: as soon as the ad loads it attaches a playback listener and shows
 * the ad on the given activity. Load and playback errors go to errorCallback, a verified reward
 * goes to rewardCallback and closing the ad goes to closeCallback.
 */
class ToutiaoRewardVideoListener(
    private val errorCallback: (Int, String?) -> Unit,
    private val rewardCallback: () -> Unit,
    private val closeCallback: () -> Unit,
    private val activity: Activity
) : TTAdNative.RewardVideoAdListener {
    override fun onError(code: Int, message: String?) {
        // A null message becomes an empty string, so the callback never receives null.
        errorCallback(code, message ?: "")
    }

    override fun onRewardVideoCached() {
    }

    /**
     * If the ad is null, nothing is attached or shown and no callback fires.
     */
    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        ad?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
            }

            override fun onAdVideoBarClick() {
            }

            override fun onAdClose() {
                closeCallback()
            }

            override fun onVideoComplete() {
            }

            override fun onVideoError() {
                // Playback failures always report code 0 with a fixed message. Load errors pass on
                // the SDK's code.
                errorCallback(0, "onVideoError")
            }

            override fun onRewardVerify(
                rewardVerify: Boolean,
                rewardAmount: Int,
                rewardName: String?
            ) {
                // Fires only when the SDK verified the reward.
                if (rewardVerify) rewardCallback()
            }

            override fun onSkippedVideo() {
            }
        })
        // The listener is attached before this call, so it is in place once the ad is showing.
        ad?.showRewardVideoAd(activity)
    }
}
