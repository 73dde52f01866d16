package com.dorrerix.ad

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the splash ad in the screen's container, then leaves through doGoMain. The ad
 * platforms here are stand-ins that never fill an ad, so a user who is not VIP goes straight
 * on to the main screen.
 */
open class SplashManagerNew(protected val activity: AppCompatActivity) {
    private var container: FrameLayout? = null

    fun onCreate(container: FrameLayout) {
        this.container = container
    }

    fun getAdConfig() {
        doGoMain()
    }

    open fun doGoMain() {}

    open fun isVip(): Boolean = false

    open fun goWebView(url: String) {}

    open fun goVip(url: String) {}
}
