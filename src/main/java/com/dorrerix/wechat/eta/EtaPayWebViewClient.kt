package com.dorrerix.wechat.eta

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class EtaPayWebViewClient : WebViewClient() {
    // Blocks navigation to any URL the validator rejects.
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        return !UrlValidator.isValid(url)
    }
}
