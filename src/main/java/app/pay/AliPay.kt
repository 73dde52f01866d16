/*
 * Fetches an order from the server with an OkHttp POST and hands the order's credential to the
 * Alipay SDK. requestOrder turns the callback into a suspending call: the callback screens the
 * status code, lets ResponseHandler.handleResult see JSON bodies, then either verifies, decrypts
 * and matches the request id, or reads the plain body, and finally parses an AliPayEntity with
 * Moshi. pay runs requestOrder first, then runs PayTask.payV2 on Dispatchers.IO and wraps what it
 * returns in a PayResult. goodsUrl is the default base address when no url is given.
 */
package app.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.dorrerix.alipay.entity.AliPayEntity
import com.dorrerix.security.SecurityUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.AppLogger
import com.dorrerix.network.NetworkException as ApiException
import com.dorrerix.network.ParseDataException as JsonParseException
import com.dorrerix.network.ApiConfig as NetworkConfig
import com.dorrerix.network.HandleResponseUtil as ResponseHandler
import com.dorrerix.network.ServerException
import com.dorrerix.network.JsonCheck.isJson
import com.dorrerix.network.ErrorMapper.map as mapError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import payment.PayResult
import com.dorrerix.network.call.PostRequest as ApiRequest
import com.dorrerix.network.call.RequestFactory as HttpRequest
import com.dorrerix.network.call.RequestOptions as RequestConfig
import app.util.MoshiHolder as Json
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class AliPay(
    private val activity: Activity
) {

    /**
     * 请求订单
     */
    suspend fun requestOrder(
        orderNo: String,
        payChannel: String,
        url: String
    ): AliPayEntity = suspendCancellableCoroutine { continuation ->

        val apiUrl = (url.ifEmpty { goodsUrl }) + "/order"

        val params = mapOf(
            "orderNo" to orderNo,
            "payChannel" to payChannel
        )

        // The request goes to apiUrl. An empty url falls back to goodsUrl, giving
        // NetworkConfig.baseUrl + "/goods/order", while a url "X" gives "X/order".
        val request: HttpRequest = ApiRequest(
            RequestConfig(apiUrl, params, true, false)
        )

        // If building or enqueuing the call throws, the outer catch resumes with an ApiException
        // carrying the message, or an empty string if there is none.
        try {
            val call = request.newCall()

            call.enqueue(object : Callback {

                override fun onResponse(call: Call, response: Response) {

                    AppLogger.log("networklog onResponse code: ${response.code}")

                    val options = request.options

                    AppLogger.log("networklog HandleResponseUtil handle code: ${response.code}")

                    // Only non-success codes other than 500 stop here. For example, a 404 resumes
                    // with ApiException(response.message), while a 500 goes on so its body can
                    // still be read.
                    if (!response.isSuccessful && response.code != 500) {
                        response.close()
                        continuation.resumeWithException(
                            ApiException(response.message)
                        )
                        return
                    }

                    try {

                        AppLogger.log("networklog handleResponse response code: ${response.code} body: ${response.body}")

                        val finalUrl = response.request.url
                        // The body can be read only once. A missing body is treated as empty and
                        // is rejected just below.
                        val content = response.body?.string() ?: ""

                        if (content.isEmpty()) {
                            throw ApiException("response 数据为空")
                        }

                        // A 500 whose body is not JSON, or which ResponseHandler.isApiResult rejects,
                        // becomes a ServerException. It is never parsed as an order.
                        if (response.code == 500) {
                            if (isJson(content) &&
                                ResponseHandler.isApiResult(JSONObject(content))) {
                                ResponseHandler.handleResult(content, options.handleError, finalUrl)
                            } else {
                                throw ServerException("服务器错误", 500)
                            }
                        } else if (isJson(content)) {
                            // On a success code, a JSON body goes to handleResult before parsing.
                            // Anything it throws is caught below and reported.
                            ResponseHandler.handleResult(content, options.handleError, finalUrl)
                        }

                        // options.encrypt decides whether the body is read as a signed, encrypted
                        // envelope or as plain JSON.
                        val data: AliPayEntity = if (options.encrypt) {

                            val json = JSONObject(content)
                            val sign = json.optString("sign")
                            val dataContent = json.optString("data")

                            // The "data" string must pass signature verification before it is
                            // decrypted. A failure is reported as a 500 ServerException.
                            val isSignVerify = SecurityUtil.verify(dataContent, sign)

                            if (!isSignVerify) {
                                throw ServerException("服务器错误", 500)
                            }

                            val decryptContent = SecurityUtil.decrypt(dataContent)
                            val responseJson = JSONObject(decryptContent)

                            val qzRequestId = responseJson.optString("qzRequestId")

                            // The decrypted payload must echo this request's requestId. A mismatch
                            // is rejected just like a bad signature.
                            if (qzRequestId != options.requestId) {
                                throw ServerException("服务器错误", 500)
                            }

                            val jsonStr = responseJson.optString("data")

                            // The order is the "data" string inside the decrypted JSON. A null
                            // result from Moshi becomes a JsonParseException.
                            Json.moshi.adapter(AliPayEntity::class.java).fromJson(jsonStr)
                                ?: throw JsonParseException("moshi fromJson return null json: $jsonStr")

                        } else {

                            val adapter = Json.moshi.adapter(AliPayEntity::class.java)
                            val json = JSONObject(content)
                            // If "data" is present and not null, it is parsed. Otherwise the whole
                            // body is parsed, so {"data":{...}} yields the inner object while a
                            // bare entity object is parsed as is. A non-JSON body makes JSONObject
                            // throw.
                            val dataContent =
                                if (!json.isNull("data")) json.optString("data") else content

                            adapter.fromJson(dataContent)
                                ?: throw JsonParseException("moshi fromJson return null content: $content")
                        }

                        AppLogger.log("okhttp result :$data")

                        continuation.resume(data)

                    } catch (e: Exception) {

                        // Each exception from the parsing path is reported through mapError and
                        // then passed unchanged to the suspended caller.
                        NetworkConfig.reportError(mapError(e))

                        continuation.resumeWithException(e)
                    }
                }

                // Transport failures become an ApiException with the IOException message, or an
                // empty string.
                override fun onFailure(call: Call, e: IOException) {

                    AppLogger.log("networklog onFailure")

                    continuation.resumeWithException(
                        ApiException(e.message ?: "")
                    )
                }
            })

            // Cancelling the coroutine cancels the HTTP call, unless the call is already
            // cancelled.
            continuation.invokeOnCancellation {
                if (!call.isCanceled()) {
                    call.cancel()
                }
            }

        } catch (e: Exception) {
            continuation.resumeWithException(
                ApiException(e.message ?: "")
            )
        }
    }

    /**
     * 支付宝支付
     */
    suspend fun pay(
        orderNo: String,
        url: String
    ): PayResult {

        // The pay channel is fixed to "alipay_app" for this flow.
        val payInfo = requestOrder(
            orderNo = orderNo,
            payChannel = "alipay_app",
            url = url
        )

        // payV2 blocks while the Alipay payment runs, so it executes on Dispatchers.IO instead of
        // the caller's dispatcher.
        val aliPayResult = withContext(Dispatchers.IO) {

            val alipay = PayTask(activity)

            alipay.payV2(
                payInfo.credential,
                true
            )
        }

        return PayResult(aliPayResult)
    }

    /**
     * 商品地址
     */
    val goodsUrl: String
        get() = NetworkConfig.baseUrl + "/goods"
}
