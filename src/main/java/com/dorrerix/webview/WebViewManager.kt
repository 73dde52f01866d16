package com.dorrerix.webview

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows an H5 page in a WVJBWebView filling the activity; the page's calls into the app are the
 * subclass's to answer.
 */
abstract class WebViewManager(private val activity: AppCompatActivity) {
    abstract fun registerHandler(webView: WVJBWebView)

    abstract fun updateProfile()

    abstract fun loginOut()

    abstract fun doPay(payChannel: String, orderNo: String)

    abstract fun doShare(
        shareType: Int,
        type: Int,
        url: String,
        title: String,
        content: String,
        bitmap: String,
        activity: Activity
    )

    fun onCreate(key: String, url: String) {
        val webView = WVJBWebView(activity)
        activity.setContentView(webView)
        registerHandler(webView)
        webView.loadUrl(url)
    }
}
