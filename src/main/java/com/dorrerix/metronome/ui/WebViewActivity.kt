/*
 * Shows a single web page. onCreate takes the URL from the EXTRA_WEB_URL intent extra and passes
 * it to a WebViewManager subclass. Every override in that subclass has an empty body, so no bridge
 * handlers are registered, and profile, logout, pay and share callbacks do nothing. launch builds
 * the intent for callers.
 */
package com.dorrerix.metronome.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.webview.WVJBWebView
import com.dorrerix.webview.WebViewManager

class WebViewActivity : BaseActivity() {
    companion object {
        const val EXTRA_WEB_URL = "extra_web_url"

        fun launch(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(EXTRA_WEB_URL, url))
        }
    }

    /**
     * Lazy creation defers construction until onCreate first uses it, after the activity exists.
     */
    private val manager by lazy { MyWebViewManager(this@WebViewActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, and the manager receives both the key and the
        // value.
        manager.onCreate(EXTRA_WEB_URL, intent.getStringExtra(EXTRA_WEB_URL)?:"")
    }

    class MyWebViewManager(activity: AppCompatActivity) : WebViewManager(activity) {
        override fun registerHandler(webView: WVJBWebView) {}

        override fun updateProfile() {}

        override fun loginOut() {}

        override fun doPay(payChannel: String, orderNo: String) {}

        override fun doShare(
            shareType: Int,
            type: Int,
            url: String,
            title: String,
            content: String,
            bitmap: String,
            activity: Activity
        ) {
        }
    }
}
