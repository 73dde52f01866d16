/*
 * Counts practice time in whole seconds while a lifecycle owner is started, and sends the count to
 * the server when counting stops. The observer's onStart and onStop flip a running flag that the
 * timer task checks on each tick, so ticks while stopped are skipped, and onDestroy ends counting
 * through stopTimer. stopTimer hands a positive count to reportDuration, which posts it from a
 * coroutine, suspends until the OkHttp callback answers, then broadcasts an update to the widget
 * if it is installed. The lifecycle callbacks never create the timer, so counting begins only
 * after startTimer is called.
 */
package com.dorrerix.metronome.utils

import android.content.Context
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dorrerix.metronome.wiget.MyWidgetProvider
import com.dorrerix.security.SecurityUtil
import kotlinx.coroutines.MainScope
import com.dorrerix.base.utils.launchSafe
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.AppLogger
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ApiConfig
import com.dorrerix.network.HandleResponseUtil
import com.dorrerix.network.ServerException
import com.dorrerix.network.JsonCheck.isJson
import com.dorrerix.network.ErrorMapper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import com.dorrerix.network.call.RequestFactory
import com.dorrerix.network.call.PostRequest
import com.dorrerix.network.call.RequestOptions
import app.util.MoshiHolder
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class PracticeObserver(
    private val context: Context,
    private val type: Int
) : DefaultLifecycleObserver {

    /**
     * Null until startTimer and again after stopTimer; its background thread is the only writer
     * that increments elapsedSeconds.
     */
    private var timer: Timer? = null
    /**
     * Volatile because the timer thread increments this value while stopTimer and startTimer read
     * and reset it from the caller's thread.
     */
    @Volatile
    private var elapsedSeconds: Int = 0
    /**
     * Read by the timer thread on every tick; while false, ticks still fire but add nothing.
     */
    @Volatile
    private var running: Boolean = false


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        running = true
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Pauses counting without cancelling the timer, so the count resumes from its current
        // value after the next onStart.
        running = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Destroying the owner reports whatever has been counted and releases the timer thread.
        stopTimer()
    }

    /**
     * 开始计时
     */
    fun startTimer() {
        running = true
        // Cancelling first keeps a second startTimer call from leaving two tasks that both
        // increment; the earlier count is dropped without being reported.
        timer?.cancel()
        elapsedSeconds = 0
        timer = Timer().apply {
            // With delay 0 and period 1000 the first tick runs at once, so stopping after 2.5
            // seconds counts 3 (ticks at 0, 1000 and 2000 ms).
            schedule(object : TimerTask() {
                override fun run() {
                    if (running) {
                        elapsedSeconds++
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * 停止计时 并上报
     */
    fun stopTimer() {
        timer?.cancel()
        timer = null
        // Zero is not reported, so a second stopTimer straight after the first sends nothing,
        // because the count was reset.
        elapsedSeconds.let { count ->
            if (count > 0) {
                reportDuration(context, count, type)
            }
        }
        elapsedSeconds = 0
    }

    /**
     * 上报
     */
    fun reportDuration(context: Context, duration: Int, type: Int) {
        AppLogger.log("PracticeObserverLog $duration, $type")
        // A new MainScope is made on every call and the observer never cancels it, so a report
        // already started goes on after onDestroy.
        MainScope().launchSafe {
            val request: RequestFactory = PostRequest(
                RequestOptions(
                    "/practice/duration/report",
                    mapOf(
                        "duration" to duration,
                        "type" to type,
                        "time" to System.currentTimeMillis()
                    ),
                    true,
                    false
                )
            )
            // Suspends until the callback resumes it; if it resumes with an exception, the
            // exception leaves this block, and the widget broadcast below does not run.
            suspendCancellableCoroutine<Any> { continuation ->
                try {
                    val call = request.newCall()
                    call.enqueue(object : Callback {
                        override fun onResponse(call: Call, response: Response) {
                            AppLogger.log("networklog onResponse code: ${response.code}")
                            val config = request.options
                            AppLogger.log("networklog HandleResponseUtil handle code: ${response.code}")
                            // A 500 response is let through, because its body may carry an error
                            // code that HandleResponseUtil handles. Any other failed status ends
                            // the request here.
                            if (!response.isSuccessful && response.code != 500) {
                                response.close()
                                continuation.resumeWithException(NetworkException(response.message))
                                return
                            }
                            try {
                                AppLogger.log("networklog handleResponse response code: ${response.code} body: ${response.body}")
                                val url = response.request.url
                                // The body can be read only once; a null body becomes an empty
                                // string, which ends in a plain Any result.
                                val body = response.body?.string() ?: ""
                                val result: Any
                                if (body.isEmpty()) {
                                    result = Any()
                                } else {
                                    if (response.code == 500) {
                                        // A 500 body counts only when it is JSON in the API result
                                        // shape; any other 500 body becomes a ServerException.
                                        if (!isJson(body) || !HandleResponseUtil.isApiResult(JSONObject(body))) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        HandleResponseUtil.handleResult(body, config.handleError, url)
                                    } else if (isJson(body)) {
                                        HandleResponseUtil.handleResult(body, config.handleError, url)
                                    }
                                    // For encrypted options the body must carry a sign that
                                    // verifies against its data, and the decrypted qzRequestId
                                    // must match this request's id, or a ServerException follows.
                                    if (config.encrypt) {
                                        // 加密响应：校验签名、解密并核对请求 id
                                        val json = JSONObject(body)
                                        val sign = json.optString("sign")
                                        val securityData = json.optString("data")
                                        if (!SecurityUtil.verify(securityData, sign)) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        val decrypted = JSONObject(SecurityUtil.decrypt(securityData))
                                        if (decrypted.optString("qzRequestId") != config.requestId) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        val data = decrypted.optString("data")
                                        // A null from Moshi raises ParseDataException; the parsed
                                        // value is never used by reportDuration.
                                        result = MoshiHolder.moshi.adapter(Any::class.java).fromJson(data)
                                            ?: throw ParseDataException("moshi fromJson return null json: $data")
                                    } else {
                                        result = Any()
                                    }
                                    AppLogger.log("okhttp result :$result")
                                }
                                continuation.resume(result)
                            } catch (e: Exception) {
                                // Each error raised while handling the response is reported
                                // through ApiConfig and then passed on to the waiting coroutine.
                                ApiConfig.reportError(ErrorMapper.map(e))
                                continuation.resumeWithException(e)
                            }
                        }

                        override fun onFailure(call: Call, e: IOException) {
                            AppLogger.log("networklog onFailure")
                            // Transport failures become NetworkException, with an empty message
                            // when the IOException has none.
                            continuation.resumeWithException(NetworkException(e.message ?: ""))
                        }
                    })
                    // Cancelling the coroutine also cancels the HTTP call, unless the call is
                    // already cancelled.
                    continuation.invokeOnCancellation {
                        if (!call.isCanceled()) {
                            call.cancel()
                        }
                    }
                } catch (e: Exception) {
                    // Failures while building or enqueuing the call also surface as
                    // NetworkException.
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }
            }
            // This is reached only after the request succeeds; the broadcast tells an installed
            // widget to refresh its duration.
            MyWidgetProvider.isInstalled(context).also {
                if (it) {
                    val intent = Intent(context, MyWidgetProvider::class.java)
                    intent.action = "action_update_duration"
                    context.sendBroadcast(intent)
                }
            }
        }
    }
}
