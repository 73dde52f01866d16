package com.dorrerix.ad

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import app.adsdk.AdEventType
import app.adsdk.AdSource
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import tracking.AdTracker

/**
 * The splash ad of a screen: start() shows the ad of getAdSource() in the container, or none for
 * a premium user, when SDK ads are off or no source is set; either way success() follows, which
 * closes the screen.
 */
open class SplashManager(private val activity: AppCompatActivity, private val enableSdkAd: Boolean) : LifecycleObserver {
    private var container: ViewGroup? = null

    fun setAdContainer(container: ViewGroup) {
        this.container = container
    }

    fun start() {
        onPreload()
        val source = getAdSource()
        if (isPremium() || !enableSdkAd || isSkipAdOnStart() || source != AdSource.GDT) {
            success()
            return
        }
        AdTracker.instance.track(source, AdEventType.REQUEST)
        SplashAD(activity, AdManager.getSplashId(source.value) ?: "", object : SplashADListener {
            override fun onADDismissed() {
                AdTracker.instance.track(source, AdEventType.CLOSE)
                success()
            }

            override fun onNoAD(error: AdError) = success()
        }).fetchAndShowIn(container)
    }

    open fun isPremium(): Boolean = false

    open fun getStatusBarHeight(): Int = 0

    open fun onAdClick(url: String) {}

    open fun onSkip(url: String) {}

    open fun isSkipAdOnStart(): Boolean = false

    open fun success() {
        activity.finish()
    }

    open fun getAdSource(): AdSource? = AdSource.GDT

    open fun onPreload() {}
}
