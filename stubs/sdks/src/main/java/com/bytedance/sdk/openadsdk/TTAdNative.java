/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), outside code not served here.
 * Only the reward-video load listener the app implements; the stand-in has no ad to load.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
