/*
 * Runs the phone-number and one-key login flows, starting each request in viewModelScope and
 * reporting back through the caller's callbacks. sendCaptcha posts the number and records it in
 * the mobile field, which login later sends with the typed captcha, so sendCaptcha must run first.
 * login and oneKeyLogin turn an enqueued OkHttp call into a suspending coroutine and parse the
 * body into a LoginEntity. loginSuccess then stores the token and user before calling success.
 */
package com.dorrerix.metronome.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.entity.LoginEntity
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.Network
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.PostNetworkCall
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber

class LoginViewModel : ViewModel() {

    /**
     * Set only by sendCaptcha and read by login; it holds the number the last captcha was
     * requested for.
     */
    private var mobile: String = ""

    /**
     * 发送验证码
     */
    fun sendCaptcha(mobile: String, ticket: String, success: () -> Unit, error: () -> Unit) {
        // Stored before the request runs, so it changes even if sending the captcha fails.
        this.mobile = mobile
        // Failures inside the block go to onError, so the caller's error callback runs instead of
        // success.
        viewModelScope.launchSafe(onError = {
            error()
        }) {
            val paramMap = mapOf<String, Any>("mobile" to mobile, "ticket" to ticket)
            Network.postOnly("/login/captcha", paramMap)
            // Reached only after postOnly returns without throwing; no response data is read.
            success()
        }
    }

    /**
     * 登录
     */
    fun login(captcha: String, success: () -> Unit) {
        viewModelScope.launchSafe {
            val paramMap = mapOf<String, Any>("mobile" to mobile, "captcha" to captcha)
            val networkCall = PostNetworkCall("/login/mobile", paramMap)
            // Suspends until the callback resumes the continuation, either with the parsed entity
            // or with an exception that skips loginSuccess.
            val entity = suspendCancellableCoroutine<LoginEntity> { continuation ->
                val httpCall = networkCall.createCall()
                httpCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A transport failure becomes a NetworkException carrying the IOException
                        // message, or an empty message when it has none.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The lambda receives the response body text; status handling is left to
                        // dealWithResponse, which also gets the continuation.
                        DealWithResponseUtil.dealWithResponse(response, continuation) { body ->
                            var json = body
                            try {
                                val adapter = Moshi.Builder().build().adapter(LoginEntity::class.java)
                                val jsonObject = JSONObject(json)
                                // the payload may be wrapped in a "data" field
                                if (!jsonObject.isNull("data")) {
                                    // Example: for {"data":{"token":"a"}}, json becomes the inner
                                    // object's text; when data is absent or JSON null, the whole
                                    // body is parsed as the entity.
                                    json = jsonObject.optString("data")
                                }
                                Timber.d("parseData,json")
                                val result = adapter.fromJson(json)
                                Timber.d("parseData,t")
                                // fromJson returns null for a literal null payload, and that case
                                // is also treated as a parse error.
                                if (result == null) {
                                    throw ParseDataException("解析网络数据错误")
                                }
                                continuation.resume(result)
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                // Any failure here, including a body that is not a JSON object, is
                                // reported as ParseDataException with the original message
                                // appended.
                                continuation.resumeWithException(
                                    ParseDataException("解析网络数据错误: " + (e.message ?: ""))
                                )
                            }
                        }
                    }
                })
                // If the coroutine is cancelled, for example when viewModelScope ends with the
                // ViewModel, the pending HTTP request is cancelled too.
                continuation.invokeOnCancellation {
                    if (!httpCall.isCanceled()) {
                        httpCall.cancel()
                    }
                }
            }
            // Runs after resumption on viewModelScope's dispatcher, not on the OkHttp callback
            // thread.
            loginSuccess(entity, success)
        }
    }

    /**
     * Persists the token and user before calling success, so code run by success can already read
     * them.
     */
    private fun loginSuccess(entity: LoginEntity, success: () -> Unit) {
        BaseValue.saveToken(entity.token)
        UserUtil.saveUser(entity.user)
        success()
    }

    /**
     * 一键登录
     */
    fun oneKeyLogin(token: String, success: () -> Unit) {
        // Uses the same bridge and parsing as login, but posts the one-key token to the oauth
        // endpoint and needs no earlier captcha step.
        viewModelScope.launchSafe {
            val paramMap = mapOf<String, Any>("token" to token)
            val networkCall = PostNetworkCall("/login/oauth", paramMap)
            val entity = suspendCancellableCoroutine<LoginEntity> { continuation ->
                val httpCall = networkCall.createCall()
                httpCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation) { body ->
                            var json = body
                            try {
                                val adapter = Moshi.Builder().build().adapter(LoginEntity::class.java)
                                val jsonObject = JSONObject(json)
                                // the payload may be wrapped in a "data" field
                                if (!jsonObject.isNull("data")) {
                                    json = jsonObject.optString("data")
                                }
                                Timber.d("parseData,json")
                                val result = adapter.fromJson(json)
                                Timber.d("parseData,t")
                                if (result == null) {
                                    throw ParseDataException("解析网络数据错误")
                                }
                                continuation.resume(result)
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                continuation.resumeWithException(
                                    ParseDataException("解析网络数据错误: " + (e.message ?: ""))
                                )
                            }
                        }
                    }
                })
                continuation.invokeOnCancellation {
                    if (!httpCall.isCanceled()) {
                        httpCall.cancel()
                    }
                }
            }
            loginSuccess(entity, success)
        }
    }
}
