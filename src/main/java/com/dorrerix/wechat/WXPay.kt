/*
 * Runs WeChat payment against the server's goods API. createOrder and queryPayStatus each run one
 * OkHttp call inside a cancellable coroutine, check the status and body, optionally verify and
 * decrypt a signed payload, and parse the result with Moshi. pay creates a "wxpay" order and saves
 * its fields in WXManager, which the companion's order then sends to WeChat. payWithQrCore creates
 * a "wxpay_native" order, starts QrCorePayLifecycleObserver polling queryPayStatus, and opens
 * QRCodePayActivity with the code URL. queryPayStatus, createOrder, pay and payWithQrCore each
 * begin with WXManager.reset.
 */
package com.dorrerix.wechat

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.MetronomeApplication
import com.dorrerix.security.SecurityUtil
import com.dorrerix.wechat.entity.QRCodePayEntity
import com.dorrerix.wechat.entity.WXPayEntity
import com.dorrerix.wechat.qrcore.QRCodePayActivity
import logging.AppLogger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import com.dorrerix.network.ApiConfig
import com.dorrerix.network.ErrorMapper
import com.dorrerix.network.ParseDataException as FromJsonException
import com.dorrerix.network.HandleResponseUtil
import com.dorrerix.network.JsonCheck
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ServerException
import org.greenrobot.eventbus.EventBus as EventDispatcher
import app.util.MoshiHolder
import com.dorrerix.network.call.GetRequest
import com.dorrerix.network.call.PostRequest
import com.dorrerix.network.call.RequestFactory
import com.dorrerix.network.call.RequestOptions
import java.io.IOException
import java.util.Timer

class WXPay {

    companion object {
        /**
         * MainScope runs on Dispatchers.Main with a SupervisorJob and is never cancelled here, so
         * order's coroutines outlive any screen and one failed launch does not cancel the others.
         */
        private val scope = MainScope()

        /**
         * Starts the app-pay flow for goodsId: creates its "wxpay" order on the server, keeps the
         * pay parameters in WXManager and hands them to WeChat. Any failure is dropped, so the
         * goods stay unpaid.
         */
        fun order(goodsId: String) {
            // sendPayReq runs only after pay returns, because pay suspends until the order
            // response has been parsed and saved; if pay throws, sendPayReq is skipped.
            scope.launchSafe {
                // goodsId is sent as the orderNo field, and the empty url makes createOrder post
                // to getGoodsUrl() + "/order".
                WXPay().pay(goodsId, "")
                WXManager.sendPayReq(MetronomeApplication.app())
            }
        }
    }

    /**
     * Suspends until one GET to the order's status endpoint resolves. It resumes with the parsed
     * QRCodePayEntity or fails with the exception raised along the way.
     */
    suspend fun queryPayStatus(orderNo: String, url: String): QRCodePayEntity {
        WXManager.reset()
        // An empty url falls back to the goods base, so orderNo "A1" with url "" gives
        // ApiConfig.baseUrl + "/goods/order/A1/status"; a non-empty url is used as the prefix
        // unchanged.
        val requestUrl = (url.ifEmpty { getGoodsUrl() }).plus("/order/$orderNo/status")
        val request: RequestFactory = GetRequest(RequestOptions(requestUrl, emptyMap(), true, false))
        // Exactly one path resumes the continuation: onResponse, onFailure, or the outer catch if
        // building or enqueuing the call throws.
        return suspendCancellableCoroutine { continuation ->
            try {
                val call = request.newCall()
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        AppLogger.log("networklog onResponse code: ${response.code}")
                        val options = request.options
                        AppLogger.log("networklog HandleResponseUtil handle code: ${response.code}")
                        // A 2xx response goes on, and so does a 500 so its body can be checked;
                        // any other code, such as 404, fails at once with the response message and
                        // the body is never read.
                        if (!response.isSuccessful && response.code != 500) {
                            continuation.resumeWith(Result.failure(NetworkException(response.message)))
                        } else {
                            try {
                                AppLogger.log("networklog handleResponse response code: ${response.code} body: ${response.body}")
                                val httpUrl = response.request.url
                                // string() consumes the body, so it is read once here; a missing
                                // body counts as empty and fails with NetworkException.
                                val body = response.body?.string() ?: ""
                                if (body.isEmpty()) {
                                    throw NetworkException("response \u6570\u636e\u4e3a\u7a7a")
                                }
                                // A 500 body is passed on only when it is JSON that
                                // HandleResponseUtil accepts as an API result; otherwise it fails
                                // with ServerException code 500. A 2xx body goes to handleResult
                                // only if it is JSON, and parsing continues only once handleResult
                                // returns.
                                if (response.code == 500) {
                                    if (!JsonCheck.isJson(body) || !HandleResponseUtil.isApiResult(JSONObject(body))) {
                                        throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                    }
                                    HandleResponseUtil.handleResult(body, options.handleError, httpUrl)
                                } else if (JsonCheck.isJson(body)) {
                                    HandleResponseUtil.handleResult(body, options.handleError, httpUrl)
                                }
                                val result: QRCodePayEntity
                                if (options.encrypt) {
                                    // Signed response: verify the sign, decrypt and match the request id
                                    val json = JSONObject(body)
                                    val sign = json.optString("sign")
                                    val securityData = json.optString("data")
                                    if (!SecurityUtil.verify(securityData, sign)) {
                                        throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                    }
                                    val decrypted = JSONObject(SecurityUtil.decrypt(securityData))
                                    // After the signature check, the decrypted payload must carry
                                    // the same qzRequestId as this request's options. Every failed
                                    // check throws the same ServerException, so the caller cannot
                                    // tell which check failed.
                                    if (decrypted.optString("qzRequestId") != options.requestId) {
                                        throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                    }
                                    val data = decrypted.optString("data")
                                    result = MoshiHolder.moshi.adapter(QRCodePayEntity::class.java).fromJson(data)
                                        ?: throw FromJsonException("moshi fromJson return null json: $data")
                                } else {
                                    val adapter = MoshiHolder.moshi.adapter(QRCodePayEntity::class.java)
                                    val json = JSONObject(body)
                                    // A present, non-null "data" field is parsed on its own, so
                                    // {"data":{...}} yields the inner object's text. If "data" is
                                    // missing or JSON null, the whole body is parsed instead.
                                    val content = if (!json.isNull("data")) json.optString("data") else body
                                    result = adapter.fromJson(content)
                                        ?: throw FromJsonException("moshi fromJson return null content: $body")
                                }
                                AppLogger.log("okhttp result :$result")
                                continuation.resumeWith(Result.success(result))
                            } catch (e: Exception) {
                                ApiConfig.reportError(ErrorMapper.map(e))
                                continuation.resumeWith(Result.failure(e))
                            }
                        }
                    }

                    // A transport failure becomes a NetworkException; a null message is replaced
                    // by "".
                    override fun onFailure(call: Call, e: IOException) {
                        AppLogger.log("networklog onFailure")
                        continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                    }
                })
                // Cancelling the coroutine, for example when the owner's lifecycleScope ends,
                // cancels the in-flight HTTP call, so no callback work follows for a dropped
                // caller.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            } catch (e: Exception) {
                continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
            }
        }
    }

    /**
     * Posts orderNo and payChannel to the order endpoint and parses the reply as WXPayEntity.
     * Status, body, signature and unwrapping follow the same rules as queryPayStatus. The callers
     * here pass "wxpay" for app pay and "wxpay_native" for QR pay.
     */
    suspend fun createOrder(orderNo: String, payChannel: String, url: String): WXPayEntity {
        WXManager.reset()
        // With url "" this posts to ApiConfig.baseUrl + "/goods/order".
        val requestUrl = (url.ifEmpty { getGoodsUrl() }).plus("/order")
        val request: RequestFactory = PostRequest(
            RequestOptions(requestUrl, mapOf("orderNo" to orderNo, "payChannel" to payChannel), true, false)
        )
        return suspendCancellableCoroutine { continuation ->
            try {
                val call = request.newCall()
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        AppLogger.log("networklog onResponse code: ${response.code}")
                        val options = request.options
                        AppLogger.log("networklog HandleResponseUtil handle code: ${response.code}")
                        if (!response.isSuccessful && response.code != 500) {
                            continuation.resumeWith(Result.failure(NetworkException(response.message)))
                        } else {
                            try {
                                AppLogger.log("networklog handleResponse response code: ${response.code} body: ${response.body}")
                                val httpUrl = response.request.url
                                val body = response.body?.string() ?: ""
                                if (body.isEmpty()) {
                                    throw NetworkException("response \u6570\u636e\u4e3a\u7a7a")
                                }
                                if (response.code == 500) {
                                    if (!JsonCheck.isJson(body) || !HandleResponseUtil.isApiResult(JSONObject(body))) {
                                        throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                    }
                                    HandleResponseUtil.handleResult(body, options.handleError, httpUrl)
                                } else if (JsonCheck.isJson(body)) {
                                    HandleResponseUtil.handleResult(body, options.handleError, httpUrl)
                                }
                                val result: WXPayEntity
                                if (options.encrypt) {
                                    // Signed response: verify the sign, decrypt and match the request id
                                    val json = JSONObject(body)
                                    val sign = json.optString("sign")
                                    val securityData = json.optString("data")
                                    if (!SecurityUtil.verify(securityData, sign)) {
                                        throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                    }
                                    val decrypted = JSONObject(SecurityUtil.decrypt(securityData))
                                    if (decrypted.optString("qzRequestId") != options.requestId) {
                                        throw ServerException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                    }
                                    val data = decrypted.optString("data")
                                    result = MoshiHolder.moshi.adapter(WXPayEntity::class.java).fromJson(data)
                                        ?: throw FromJsonException("moshi fromJson return null json: $data")
                                } else {
                                    val adapter = MoshiHolder.moshi.adapter(WXPayEntity::class.java)
                                    val json = JSONObject(body)
                                    val content = if (!json.isNull("data")) json.optString("data") else body
                                    result = adapter.fromJson(content)
                                        ?: throw FromJsonException("moshi fromJson return null content: $body")
                                }
                                AppLogger.log("okhttp result :$result")
                                continuation.resumeWith(Result.success(result))
                            } catch (e: Exception) {
                                ApiConfig.reportError(ErrorMapper.map(e))
                                continuation.resumeWith(Result.failure(e))
                            }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        AppLogger.log("networklog onFailure")
                        continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                    }
                })
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            } catch (e: Exception) {
                continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
            }
        }
    }

    /**
     * An exception from createOrder propagates before save, so WXManager keeps nothing for a
     * failed order. Otherwise the seven fields are saved in the order save expects them.
     */
    suspend fun pay(orderNo: String, url: String) {
        WXManager.reset()
        val wxPayEntity = createOrder(orderNo, "wxpay", url)
        WXManager.save(
            wxPayEntity.appId,
            wxPayEntity.partnerId,
            wxPayEntity.prepayId,
            wxPayEntity.packageValue,
            wxPayEntity.nonceStr,
            wxPayEntity.timestamp,
            wxPayEntity.sign
        )
    }

    /**
     * This does not add the observer to a Lifecycle. Its onStart and onDestroy fire only if the
     * caller has registered it, but the polling queries still run in lifecycleOwner's scope.
     */
    suspend fun payWithQrCore(context: Context, lifecycleOwner: LifecycleOwner, qrCorePayLifecycleObserver: QrCorePayLifecycleObserver, orderNo: String, url: String) {
        WXManager.reset()
        val wxPayEntity = createOrder(orderNo, "wxpay_native", url)
        // Polling starts before the activity opens, so status checks already run while the code is
        // shown. If createOrder throws, neither step happens.
        qrCorePayLifecycleObserver.startPolling(orderNo, lifecycleOwner, url)
        QRCodePayActivity.start(context, wxPayEntity.codeUrl, wxPayEntity.orderNo)
    }

    /**
     * Shared default prefix for both endpoints, built from ApiConfig.baseUrl on each call.
     */
    fun getGoodsUrl(): String {
        return ApiConfig.baseUrl.plus("/goods")
    }

    /**
     * Polls payment status for one order. It is an inner class, so it reaches the enclosing
     * WXPay's queryPayStatus. Its fields are set by startPolling and read on every tick.
     */
    inner class QrCorePayLifecycleObserver : LifecycleObserver {
        private var orderNo = ""
        var lifecycleOwner: LifecycleOwner? = null
        private var url = ""
        /**
         * A non-null timer is the only sign that polling is active; check and onStart both test
         * it.
         */
        var timer: Timer? = null

        /**
         * Called on the Timer's background thread, but the query itself runs as a coroutine in the
         * owner's lifecycleScope.
         */
        private fun check() {
            AppLogger.log("QrCorePayLifecycleObserver check $orderNo $lifecycleOwner")
            // With no owner set, a tick does nothing. A failed query is dropped and the next tick
            // asks again.
            lifecycleOwner?.lifecycleScope?.launchSafe {
                this@WXPay.queryPayStatus(orderNo, url).let {
                    AppLogger.log("QrCorePayLifecycleObserver checkQRPayStatus $it")
                    // Polling stops only on a paid status. An unpaid result leaves the timer
                    // running; a paid one after polling stopped posts nothing more.
                    if (it.isPaid && timer != null){
                        EventDispatcher.getDefault().post(PayEvents.PaySuccess.create())
                        stopPolling()
                    }
                }
            }
        }

        /**
         * The fields are overwritten on every call, but at most one timer is created. A second
         * call while polling only redirects the running timer to the new orderNo, owner and url.
         */
        fun startPolling(orderNo: String, lifecycleOwner: LifecycleOwner, url: String) {
            this.orderNo = orderNo
            this.lifecycleOwner = lifecycleOwner
            this.url = url
            if (timer == null) {
                // Query the pay status every 3 seconds until stopped
                timer = kotlin.concurrent.timer(initialDelay = 3000L, period = 3000L) {
                    check()
                }
            }
        }

        /**
         * Safe to call repeatedly. Cancelling stops later ticks, but a query already launched
         * still finishes.
         */
        fun stopPolling() {
            timer?.cancel()
            timer = null
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            AppLogger.log("QrCorePayLifecycleObserver onDestroy")
            stopPolling()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            AppLogger.log("QrCorePayLifecycleObserver onStart")
            if (timer != null){
                check()
            }
        }
    }

}
