/*
 * Shows a web payment counter page in a WebView and polls a status service once a second while the
 * screen is visible, until the order reports paid. A JavaScript bridge lets the page hand off to
 * Alipay or a WeChat mini program. Every result, whether from bad launch extras, cancel or back, a
 * paid poll, or a real teardown, reaches EtaPayClient.deliver only through the shared `finished`
 * flag, so only one result is delivered. Polling starts in onStart and stops in onStop, so it
 * pauses while the activity is in the background.
 */
package com.dorrerix.wechat.eta

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dorrerix.metronome.R
import com.dorrerix.wechat.WXManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import payment.PayResult
import app.util.ToastUtil
import com.dorrerix.metronome.databinding.ActivityEtaPayBinding

class EtaPayActivity : AppCompatActivity() {
    private lateinit var binding: ActivityEtaPayBinding
    private lateinit var service: EtaPayService

    private lateinit var orderNo: String
    private lateinit var counterUrl: String

    private var pollJob: Job? = null
    /**
     * Once true it stays true: later finishWith or reportCancelled calls do nothing, and the poll
     * loop exits on its next check.
     */
    private val finished = AtomicBoolean(false)
    /**
     * Keeps at most one status query in flight, even while a stopped poll job and a newly started
     * one overlap.
     */
    private val mutex = Mutex()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE

        counterUrl = intent.getStringExtra(KEY_COUNTER_URL).orEmpty()
        orderNo = intent.getStringExtra(KEY_ORDER_NO).orEmpty()
        val baseUrl = intent.getStringExtra(KEY_BASE_URL).orEmpty()

        // `finished` is set before delivering so the reportCancelled call in onDestroy cannot send
        // a second result. On this path binding and service are never initialized, which is why
        // later callbacks check isInitialized.
        if (!UrlValidator.isValid(counterUrl) || !UrlValidator.isValid(baseUrl) || orderNo.isBlank()) {
            finished.set(true)
            EtaPayClient.deliver(PayResult.failure(1101, getString(R.string.eta_pay_invalid_params)))
            finish()
            return
        }

        service = EtaPayService(baseUrl)

        binding = ActivityEtaPayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupWebView()

        binding.cancelButton.setOnClickListener {
            cancelPayment()
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cancelPayment()
            }
        })

        binding.webView.loadUrl(counterUrl)
    }

    override fun onDestroy() {
        stopPolling()
        // Binding is uninitialized when onCreate returned early on invalid extras.
        if (::binding.isInitialized) {
            val webView = binding.webView
            webView.removeJavascriptInterface(BRIDGE_NAME)
            webView.stopLoading()
            webView.destroy()
        }
        // Recreation for rotation must not count as cancelling, but any other teardown without a
        // result reports cancelled.
        if (!isChangingConfigurations) {
            reportCancelled()
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Skips polling when onCreate bailed out or a result was already delivered.
        if (::service.isInitialized && !finished.get()) {
            startPolling()
        }
    }

    override fun onStop() {
        stopPolling()
        super.onStop()
    }

    private fun reportCancelled() {
        if (finished.compareAndSet(false, true)) {
            EtaPayClient.deliver(PayResult.cancelled())
        }
    }

    private fun startPolling() {
        // Cancels any earlier loop so two loops never poll at once.
        stopPolling()
        pollJob = lifecycleScope.launch {
            pollPaymentStatus()

            // The first query runs immediately, then one runs every QUERY_DELAY (1000 ms) until
            // the job is cancelled or a result is delivered.
            while (isActive && !finished.get()) {
                delay(QUERY_DELAY)
                pollPaymentStatus()
            }
        }
    }

    private fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    private fun cancelPayment() {
        finishWith(PayResult.cancelled())
    }

    private suspend fun pollPaymentStatus() {
        try {
            val success = queryPaymentResult()
            if (success) {
                finishWith(PayResult.success())
            }
        } catch (e: Exception) {
            WXManager.log("EtaPay status polling failed: $e")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val settings = binding.webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        binding.webView.webViewClient = EtaPayWebViewClient()
        binding.webView.addJavascriptInterface(JsBridge(), BRIDGE_NAME)
    }

    private fun finishWith(result: PayResult) {
        // The first caller wins. If a paid poll and a cancel tap race, only the earlier one is
        // delivered and the other returns here.
        if (!finished.compareAndSet(false, true)) return
        stopPolling()
        EtaPayClient.deliver(result)
        finish()
    }

    private fun openAlipay(url: String) {
        try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme.orEmpty()
            // Rejects scheme-less URLs and javascript, file or content schemes. The
            // IllegalArgumentException from require falls into the generic catch below, which logs
            // and shows the same toast.
            require(scheme.isNotBlank() && scheme !in setOf("javascript", "file", "content"))
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            ToastUtil.show(this, getString(R.string.eta_pay_alipay_unavailable))
        } catch (e: Exception) {
            WXManager.log("EtaPay jumpAlipay failed: $e")
            ToastUtil.show(this, getString(R.string.eta_pay_alipay_unavailable))
        }
    }

    private suspend fun queryPaymentResult(): Boolean {
        // Returning from inside the inline withLock still releases the lock before the value
        // reaches the caller.
        mutex.withLock {
            return service.queryStatus(orderNo)
        }
    }

    inner class JsBridge {
        @JavascriptInterface
        fun closeWindow() {}

        @JavascriptInterface
        fun jumpAlipay(url: String?) {
            // JavascriptInterface methods run on a WebView background thread, so starting
            // activities and showing toasts is posted to the UI thread.
            runOnUiThread {
                if (!url.isNullOrBlank()) {
                    openAlipay(url)
                }
            }
        }

        @JavascriptInterface
        fun jumpWxApplet(id: String?, userName: String?, path: String?, type: Int) {
            runOnUiThread {
                // Without an applet id nothing is launched. The user only sees the unavailable
                // toast.
                if (id.isNullOrBlank()) {
                    ToastUtil.show(this@EtaPayActivity, getString(R.string.eta_pay_wechat_unavailable))
                    return@runOnUiThread
                }

                val applet = WxAppletParams(
                    applicationId = id,
                    userName = userName.orEmpty(),
                    path = path.orEmpty(),
                    type = type
                )
                // A false return means the applet could not be opened, so the user gets the same
                // unavailable message.
                if (!EtaPayClient.openWxApplet(applet)) {
                    ToastUtil.show(this@EtaPayActivity, getString(R.string.eta_pay_wechat_unavailable))
                }
            }
        }
    }

    companion object {
        private const val KEY_COUNTER_URL = "eta_counter_url"
        private const val KEY_ORDER_NO = "eta_order_no"
        private const val KEY_BASE_URL = "eta_base_url"
        private const val BRIDGE_NAME = "LKLWebObject"
        private const val QUERY_DELAY = 1000L
    }
}
