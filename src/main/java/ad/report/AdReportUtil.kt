/*
 * Sends one ad event report to the backend as a POST and waits, inside a detached coroutine, for
 * the OkHttp callback to finish it. AdReportUtil holds the ad's platform, id, slot and title, and
 * report() adds the event action, builds a PostRequest and enqueues its call. ReportCallback turns
 * the OkHttp result into a resume of the suspended coroutine. Transport failures and error codes
 * other than 500 become NetworkException, while 2xx and 500 bodies go through HandleResponseUtil
 * checks, optional signature verification and decryption, and Moshi parsing. Cancelling the
 * coroutine cancels the call.
 */
package ad.report

import app.adsdk.AdEventType
import app.adsdk.AdSource
import app.util.MoshiHolder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.GlobalScope
import com.dorrerix.base.utils.launchSafe
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.AppLogger
import com.dorrerix.network.HandleResponseUtil
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.JsonCheck
import com.dorrerix.network.ErrorMapper
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ApiConfig
import com.dorrerix.network.ServerException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Response
import org.json.JSONObject
import com.dorrerix.network.call.PostRequest
import com.dorrerix.network.call.RequestFactory
import com.dorrerix.network.call.RequestOptions

/**
 * Each instance describes one ad, and every report() call sends these four fields together with
 * the chosen action.
 */
class AdReportUtil(
    private val adPlatform: String,
    private val adId: String,
    private val adSlot: String,
    private val title: String
) {

    /**
     * Takes the platform as an AdSource and sends its value string; the title is sent as an empty
     * string.
     */
    constructor(adPlatform: AdSource, adId: String, adSlot: String) : this(
        adPlatform = adPlatform.value,
        adId = adId,
        adSlot = adSlot,
        title = ""
    )

    /**
     * Platform-only form: adId, adSlot and title are all sent as empty strings.
     */
    constructor(adPlatform: AdSource) : this(
        adPlatform = adPlatform.value,
        adId = "",
        adSlot = "",
        title = ""
    )

    /**
     * Can be called repeatedly; each call starts an independent request with the same ad fields
     * and the given action's value.
     */
    fun report(action: AdEventType) {
        // Fire-and-forget on GlobalScope: report() returns before the request is sent, and no
        // caller scope can cancel it. A report that fails is dropped.
        GlobalScope.launchSafe {
            // Keys are the server's parameter names; action carries action.value, and adPlatform
            // carries the string given directly or taken from AdSource.value.
            val params = mapOf(
                "adId" to adId,
                "adSlot" to adSlot,
                "adPlatform" to adPlatform,
                "adTitle" to title,
                "action" to action.value
            )
            // The path is appended to ApiConfig.baseUrl as read inside the coroutine, so a base
            // URL changed before the coroutine runs affects this report.
            val url = ApiConfig.baseUrl + "/base/ad/report"
            // The options also supply encrypt, handleError and requestId, which ReportCallback
            // reads back through request.options to decide how to check and decode the reply.
            val request: RequestFactory = PostRequest(RequestOptions(url, params, true, false))
            // Suspends until ReportCallback resumes; the resumed value is not used, so this only
            // keeps the coroutine alive for the call's duration and lets cancellation reach the
            // call.
            suspendCancellableCoroutine<Any?> { continuation ->
                try {
                    // newCall() and enqueue() both sit in the try, so an exception from building
                    // or queueing the call fails the continuation as a NetworkException.
                    val call = request.newCall(); call.enqueue(ReportCallback(continuation, request))
                    // Registered after enqueue; the isCanceled() check avoids cancelling a second
                    // time when the call is already cancelled.
                    continuation.invokeOnCancellation {
                        if (!call.isCanceled()) {
                            call.cancel()
                        }
                    }
                } catch (e: Exception) {
                    // A null exception message becomes an empty string in the NetworkException.
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }
            }
        }
    }

    /**
     * Each path through onResponse and onFailure resumes the continuation exactly once, either
     * with a value or with an exception.
     */
    private class ReportCallback(
        private val continuation: CancellableContinuation<Any?>,
        private val request: RequestFactory
    ) : Callback {
        override fun onResponse(call: Call, response: Response) {
            AppLogger.log("networklog onResponse code: ${response.code}")

            AppLogger.log("networklog HandleResponseUtil handle code: ${response.code}")
            // Error codes other than 500 fail at once without reading the body, e.g. 404 gives
            // NetworkException(response.message); a 500 body is still inspected because it may
            // carry an API result.
            if (!response.isSuccessful && response.code != 500) {
                response.close()
                continuation.resumeWithException(NetworkException(response.message))
            } else {
                try {
                    AppLogger.log("networklog handleResponse response code: ${response.code} body: ${response.body}")
                    val url: HttpUrl = response.request.url
                    // string() reads the whole body; a missing body becomes an empty string.
                    val content: String = response.body?.string() ?: ""
                    val responseT: Class<*> = Any::class.java
                    val resultIsUnit = responseT == Any::class.java
                    // An empty body completes with a plain Any() here, before any JSON checks.
                    val result: Any? = if (content.isEmpty() && resultIsUnit) {
                        Any()
                    } else if (content.isEmpty()) {
                        throw
                        NetworkException("response 数据为空")
                    } else {
                        // A 500 is only handed to HandleResponseUtil when its body is a JSON
                        // object that isApiResult accepts; any other 500 body becomes
                        // ServerException with code 500.
                        if (response.code == 500) {
                            val adapterObjJson =
                                if (JsonCheck.isJson(content)) JSONObject(content) else null
                            if (adapterObjJson != null && HandleResponseUtil.isApiResult(adapterObjJson)) {
                                HandleResponseUtil.handleResult(content, request.options.handleError, url)
                            } else {
                                throw
                                ServerException("服务器错误", 500)
                            }
                        } else {
                            // For success codes, a body that is not JSON skips handleResult and
                            // goes straight to decoding.
                            if (JsonCheck.isJson(content)) {
                                HandleResponseUtil.handleResult(content, request.options.handleError, url)
                            }
                        }
                        val callParams = request.options
                        // Encrypted replies are a JSON object with sign and data: data must verify
                        // against sign, then decrypts to JSON whose qzRequestId must equal this
                        // request's requestId, and that JSON's own data field is what gets parsed.
                        // A failed check at either step raises ServerException 500.
                        val parsed: Any? = if (callParams.encrypt) {
                            val json = JSONObject(content)
                            val sign = json.optString("sign")
                            val data = json.optString("data")
                            val isVerify =
                                SecurityUtil.verify(data, sign)
                            if (!isVerify) {
                                throw
                                ServerException("服务器错误", 500)
                            }
                            val result = SecurityUtil.decrypt(data)
                            val dJson = JSONObject(result)
                            val qzRequestId = dJson.optString("qzRequestId")
                            if (qzRequestId != callParams.requestId) {
                                throw
                                ServerException("服务器错误", 500)
                            }
                            val decryptedData = dJson.optString("data")
                            // responseT is Any here, so the else branch parses the decrypted data;
                            // a JSON null yields null and throws ParseDataException.
                            val deResult: Any = (if (responseT == List::class.java) {
                                val elementClass =
                                    typeOf<Any>().arguments.first().type
                                if (elementClass == null) {
                                    null
                                } else {
                                    val actualGenericType =
                                        if (elementClass.toString() == String::class.qualifiedName)
                                            String::class.java else
                                            Class.forName(elementClass.toString())
                                    val listType =
                                        Types.newParameterizedType(
                                            List::class.java,
                                            actualGenericType
                                        )
                                    val jsonAdapter: JsonAdapter<Any> =
                                        MoshiHolder.moshi.adapter(listType)
                                    jsonAdapter.fromJson(decryptedData)
                                }
                            } else {
                                val jsonAdapter: JsonAdapter<Any> =
                                    MoshiHolder.moshi.adapter(Any::class.java)
                                jsonAdapter.fromJson(decryptedData)
                            }) ?: throw ParseDataException(
                                "moshi fromJson return null json: $decryptedData"
                            )
                            deResult
                        } else {
                            // Unencrypted bodies are decoded according to the expected result
                            // type; for Any the result is a fresh Any(), and the body has only
                            // been through the checks above.
                            when (responseT) {
                                Any::class.java -> Any()
                                List::class.java -> {
                                    // An empty or "{}" body gives an empty list by parsing "[]".
                                    if (content.isEmpty() || content == "{}") {
                                        val elementClass =
                                            typeOf<Any>().arguments.first().type
                                                ?: throw ParseDataException("typeOf return null")
                                        val actualGenericType =
                                            if (elementClass.toString() == String::class.qualifiedName)
                                                String::class.java else
                                                Class.forName(elementClass.toString())
                                        val listType =
                                            Types.newParameterizedType(
                                                List::class.java,
                                                actualGenericType
                                            )
                                        val jsonAdapter: JsonAdapter<Any> =
                                            MoshiHolder.moshi.adapter(listType)
                                        jsonAdapter.fromJson("[]")
                                            ?: throw ParseDataException(
                                                "moshi fromJson return null json: []"
                                            )
                                    } else {
                                        // A JSON body contributes its data field; any other text
                                        // is parsed as is.
                                        val ret =
                                            if (JsonCheck.isJson(content)) JSONObject(
                                                content
                                            ).optString("data") else content
                                        val elementClass =
                                            typeOf<Any>().arguments.first().type
                                                ?: throw ParseDataException("typeOf return null")
                                        val actualGenericType =
                                            if (elementClass.toString() == String::class.qualifiedName) String::class.java else Class.forName(
                                                elementClass.toString()
                                            )
                                        val listType = Types.newParameterizedType(
                                            List::class.java,
                                            actualGenericType
                                        )
                                        val jsonAdapter: JsonAdapter<Any> = MoshiHolder.moshi.adapter(listType)
                                        jsonAdapter.fromJson(ret)
                                            ?: throw ParseDataException(
                                                "moshi fromJson return null json: $ret"
                                            )
                                    }
                                }

                                else -> {
                                    val jsonAdapter: JsonAdapter<Any> =
                                        MoshiHolder.moshi.adapter(Any::class.java)
                                    // JSONObject(content) throws on a body that is not a JSON
                                    // object, and the catch below handles that. A missing or
                                    // JSON-null data field makes the whole body the input.
                                    val dataKeyJson = JSONObject(content)
                                    val ret =
                                        if (!dataKeyJson.isNull("data")) dataKeyJson.optString(
                                            "data"
                                        ) else content
                                    // String results return the extracted text unparsed; other
                                    // types go through Moshi, and a null parse raises
                                    // ParseDataException.
                                    if (responseT == String::class.java) {
                                        ret
                                    } else jsonAdapter.fromJson(ret)
                                        ?: throw ParseDataException(
                                            "moshi fromJson return null content: $content"
                                        )
                                }
                            }
                        }
                        AppLogger.log("okhttp result :$parsed")
                        parsed
                    }
                    // Any exception thrown above, including JSON errors, skips this resume and
                    // lands in the catch.
                    continuation.resume(result)
                } catch (e: Exception) {
                    // Every handler, verification or parsing error is reported to
                    // ApiConfig.reportError before the coroutine fails with that same exception.
                    ApiConfig.reportError(ErrorMapper.map(e))
                    continuation.resumeWithException(e)
                }
            }

        }


        /**
         * Transport failures fail the continuation directly and, unlike the catch in onResponse,
         * do not go through ApiConfig.reportError.
         */
        override fun onFailure(call: Call, e: IOException) {
            AppLogger.log("networklog onFailure")
            continuation.resumeWithException(NetworkException(e.message ?: ""))
        }
    }
}
