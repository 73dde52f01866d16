package com.dorrerix.ad

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

/**
 * Shows the splash ad in the screen's container, then leaves through doGoMain, whether the ad
 * was shown and closed or there was none to show, and closes the splash screen.
 */
open class SplashManagerNew(protected val activity: AppCompatActivity) {
    private lateinit var container: FrameLayout

    fun onCreate(container: FrameLayout) {
        this.container = container
    }

    fun getAdConfig() {
        val splashId = AdManager.getSplashId(AdManager.AD_PLATFORM_GDT) ?: ""
        SplashAD(activity, splashId, object : SplashADListener {
            override fun onADDismissed() = leave()

            override fun onNoAD(error: AdError) = leave()
        }).fetchAndShowIn(container)
    }

    private fun leave() {
        doGoMain()
        activity.finish()
    }

    open fun doGoMain() {}

    open fun isVip(): Boolean = false

    open fun goWebView(url: String) {}

    open fun goVip(url: String) {}
}
