package com.dorrerix.webview

import android.content.Context
import android.webkit.WebView

/**
 * The WebView that H5 pages run in; bridge handlers are registered on it by the manager.
 */
class WVJBWebView(context: Context) : WebView(context)
