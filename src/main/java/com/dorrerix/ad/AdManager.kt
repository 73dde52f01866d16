/*
 * Sets up two ad SDKs and keeps a map from platform key to splash ad ID. initGDT and initTT start
 * each SDK on its own, and the splash setters fill in IDs that getSplashId later looks up. Only
 * the AD_PLATFORM_US key holds an ID from the start. The GDT and TT keys return null until their
 * setter has run.
 */
package com.dorrerix.ad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.qq.e.comm.managers.GDTADManager

object AdManager {
    const val AD_PLATFORM_GDT = "tencent_social_ads"
    const val AD_PLATFORM_TT = "toutiao"
    const val AD_PLATFORM_US = "quanziad"

    fun initGDT(context: Context, appId: String) {
        GDTADManager.getInstance().initWith(context, appId)
    }

    /**
     * Built on first use with just the US entry. The setters add or overwrite the GDT and TT
     * entries later.
     */
    private val mPlatformMap by lazy {
        hashMapOf(
            AD_PLATFORM_US to "quanziad"
        )
    }

    /**
     * For example, getSplashId(AD_PLATFORM_TT) returns null until setTTSplashAdId has run, and
     * after that it returns the ID that was set.
     */
    fun getSplashId(platform: String): String? {
        return mPlatformMap[platform]
    }

    fun setGDTSplashAdId(splashId: String) {
        mPlatformMap[AD_PLATFORM_GDT] = splashId
    }

    fun setTTSplashAdId(splashId: String) {
        mPlatformMap[AD_PLATFORM_TT] = splashId
    }

    fun initTT(context: Context, appId: String, appName: String, isDebug: Boolean) {
        TTAdSdk.init(
            context, TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(isDebug)
                .directDownloadNetworkType(4)
                .supportMultiProcess(true)
                .customController(object : TTCustomController() {
                    // Both controller queries answer false, so the SDK is told it may not use
                    // location or phone state.
                    override fun isCanUseLocation(): Boolean {
                        return false
                    }

                    override fun isCanUsePhoneState(): Boolean {
                        return false
                    }
                })
                .build()
        )
    }
}
