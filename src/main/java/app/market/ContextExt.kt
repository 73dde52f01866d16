package app.market

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import prefs.PrefsManager
import crash.CrashSdk
import app.dialog.ConfirmDialog
import app.dialog.OpenAppDialog
import logging.AppLogger
import com.dorrerix.network.ErrorMapper
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.JsonCheck
import com.dorrerix.network.ApiConfig
import com.dorrerix.network.NetworkException
import com.dorrerix.network.HandleResponseUtil
import com.dorrerix.network.ServerException
import com.dorrerix.network.call.RequestOptions
import com.dorrerix.network.call.RequestFactory
import com.dorrerix.network.call.PostRequest
import app.util.InstalledAppsHelper
import app.util.MoshiHolder
import app.util.isInstalled
import kotlinx.coroutines.launch
import app.util.showToast
import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import java.io.IOException
import kotlin.reflect.KClass
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * 显示应用内评分提示对话框
 * */
fun Context.showRatingDialog() {
    // Confirming sends the user to the market page of this app itself, because packageName here is
    // the Context's own package.
    ConfirmDialog(
        this,
        "给个五星好评犒劳下程序员小哥哥可以吗？",
        "没问题",
        "先不了",
        clickConfirm = {
            jumpToMarket(packageName)
        }
    ).show()
}


/**
 * 打开应用或者下载App
 * */
fun Context.launchOrDownload(packageName: String) {
    // Both dialogs name the target through InstalledAppsHelper.getAppDisplayName; only the confirm
    // action differs, launching the installed app or opening its market page.
    if(isInstalled(packageName)) {
        OpenAppDialog(
            context = this,
            title = "此功能需要打开${InstalledAppsHelper.getAppDisplayName(packageName)}App",
            confirmEvent = {
                packageManager.getLaunchIntentForPackage(packageName)?.let {
                    startActivity(it)
                }
            }
        ).show()
    } else {
        OpenAppDialog(
            context = this,
            title = "此功能需跳转应用商店\n下载${InstalledAppsHelper.getAppDisplayName(packageName)}App",
            confirmEvent = {
                jumpToMarket(packageName)
            }
        ).show()
    }
}

/**
 * 跳转应用市场，使用包名
 * */
fun Context.jumpToMarket(packageName: String) {
    val context = this
    // GlobalScope ties this work to no lifecycle; the network call below suspends on the OkHttp
    // callback rather than blocking the main thread.
    GlobalScope.launch(Dispatchers.Main) {
        val useXiaomi = (PrefsManager.isXiaomiDevice() || PrefsManager.getChannel() == "xiaomi") &&
            isInstalled("com.xiaomi.market")
        // Posts the target and sender package names to the base URL plus the Xiaomi path, then
        // returns the "deeplink" entry of the parsed map.
        suspend fun getDeeplink(): String? {
            val xiaomiPath = "/base/market/sign/deeplink/xiaomi"
            val url = PrefsManager.getBaseUrl() + xiaomiPath
            val params = mapOf(
                "appClientId" to "com.example.musictheory",
                "detailStyle" to "1",
                "targetPackageName" to packageName,
                "senderPackageName" to context.packageName
            )
            val request: RequestFactory = PostRequest(RequestOptions(url, params, true, false))
            // Each outcome of the call resumes the continuation with either the parsed map or an
            // exception; an exception is thrown again from this suspension point.
            val response = suspendCancellableCoroutine<Map<String, String>> { continuation ->
                try {
                    val call = request.newCall()
                    call.enqueue(object : Callback {
                        @Suppress("UNCHECKED_CAST")
                        override fun onResponse(call: Call, response: Response) {
                            AppLogger.log("networklog onResponse code: ${response.code}")
                            val config = request.options
                            AppLogger.log("networklog HandleResponseUtil handle code: ${response.code}")
                            // Any non-2xx code other than 500 fails at once with the HTTP message;
                            // a 500 goes on, because its body may still hold an API result.
                            if (!response.isSuccessful && response.code != 500) {
                                continuation.resumeWith(Result.failure(NetworkException(response.message)))
                            } else {
                                try {
                                    AppLogger.log("networklog handleResponse response code: ${response.code} body: ${response.body}")
                                    val url = response.request.url
                                    // The body can be read only once, so it is read here into a
                                    // string and that string is used from then on.
                                    val body = response.body?.string() ?: ""
                                    val resultClass: KClass<*> = Map::class
                                    val isAnyType = resultClass == Any::class
                                    val result: Map<String, String>
                                    if (body.isEmpty() && isAnyType) {
                                        result = Any() as Map<String, String>
                                    } else {
                                        // An empty body fails with NetworkException before any
                                        // parsing.
                                        if (body.isEmpty()) {
                                            throw NetworkException("response 数据为空")
                                        }
                                        // A 500 body is accepted only as JSON that HandleResponseUtil
                                        // can handle; otherwise ServerException.
                                        if (response.code == 500) {
                                            if (!JsonCheck.isJson(body) || !HandleResponseUtil.isApiResult(JSONObject(body))) {
                                                throw ServerException("服务器错误", 500)
                                            }
                                            // Anything HandleResponseUtil throws lands in the
                                            // catch below, so it is reported and the suspension
                                            // fails.
                                            HandleResponseUtil.handleResult(body, config.handleError, url)
                                        } else if (JsonCheck.isJson(body)) {
                                            // Only JSON bodies pass through HandleResponseUtil here;
                                            // others go straight to parsing.
                                            HandleResponseUtil.handleResult(body, config.handleError, url)
                                        }
                                        // Expects a JSON body with "sign" and "data". The
                                        // signature is checked over "data", "data" is decrypted,
                                        // the decrypted qzRequestId must equal this request's
                                        // requestId, and only then is the inner "data" parsed. Any
                                        // mismatch throws ServerException with code 500.
                                        if (config.encrypt) {
                                            // 校验签名并解密 data
                                            val json = JSONObject(body)
                                            val sign = json.optString("sign")
                                            val securityData = json.optString("data")
                                            if (!SecurityUtil.verify(securityData, sign)) {
                                                throw ServerException("服务器错误", 500)
                                            }
                                            val decrypted = SecurityUtil.decrypt(securityData)
                                            val dataJson = JSONObject(decrypted)
                                            // The matching request id ties the decrypted payload
                                            // to this particular request.
                                            if (dataJson.optString("qzRequestId") != config.requestId) {
                                                throw ServerException("服务器错误", 500)
                                            }
                                            val data = dataJson.optString("data")
                                            val moshi = MoshiHolder.moshi
                                            val parsed: Map<String, String>? = if (resultClass == List::class) {
                                                val elementType = typeOf<Map<String, String>>().arguments.first().type
                                                if (elementType == null) {
                                                    null
                                                } else {
                                                    val elementClass = if (elementType.toString() != String::class.qualifiedName) {
                                                        Class.forName(elementType.toString())
                                                    } else {
                                                        String::class.java
                                                    }
                                                    val type = Types.newParameterizedType(List::class.java, elementClass)
                                                    moshi.adapter<Map<String, String>>(type).fromJson(data)
                                                }
                                            } else {
                                                moshi.adapter(Map::class.java).fromJson(data) as Map<String, String>?
                                            }
                                            // A JSON null payload yields null here and is turned
                                            // into ParseDataException.
                                            result = parsed ?: throw ParseDataException("moshi fromJson return null json: $data")
                                        } else {
                                            if (resultClass == Any::class) {
                                                result = Any() as Map<String, String>
                                            } else if (resultClass == List::class) {
                                                if (body.isNotEmpty() && body != "{}") {
                                                    val arrayDataString = if (JsonCheck.isJson(body)) {
                                                        JSONObject(body).optString("data")
                                                    } else {
                                                        body
                                                    }
                                                    val elementType = typeOf<Map<String, String>>().arguments.first().type
                                                        ?: throw ParseDataException("typeOf return null")
                                                    val elementClass = if (elementType.toString() != String::class.qualifiedName) {
                                                        Class.forName(elementType.toString())
                                                    } else {
                                                        String::class.java
                                                    }
                                                    val type = Types.newParameterizedType(List::class.java, elementClass)
                                                    result = MoshiHolder.moshi.adapter<Map<String, String>>(type).fromJson(arrayDataString)
                                                        ?: throw ParseDataException("moshi fromJson return null json: $arrayDataString")
                                                } else {
                                                    val elementType = typeOf<Map<String, String>>().arguments.first().type
                                                        ?: throw ParseDataException("typeOf return null")
                                                    val elementClass = if (elementType.toString() != String::class.qualifiedName) {
                                                        Class.forName(elementType.toString())
                                                    } else {
                                                        String::class.java
                                                    }
                                                    val type = Types.newParameterizedType(List::class.java, elementClass)
                                                    result = MoshiHolder.moshi.adapter<Map<String, String>>(type).fromJson("[]")
                                                        ?: throw ParseDataException("moshi fromJson return null json: []")
                                                }
                                            } else {
                                                // Uses the "data" field when it is present and not
                                                // JSON null, and the whole body otherwise. For
                                                // example, {"data":{"deeplink":"x"}} parses
                                                // {"deeplink":"x"}, while {"deeplink":"x"} parses as
                                                // it stands. A body that is not JSON makes
                                                // JSONObject throw, and that ends in the catch
                                                // below.
                                                val adapter = MoshiHolder.moshi.adapter(Map::class.java)
                                                val json = JSONObject(body)
                                                val content = if (!json.isNull("data")) {
                                                    // optString turns a nested object back into JSON
                                                    // text, which Moshi then parses again.
                                                    json.optString("data")
                                                } else {
                                                    body
                                                }
                                                val resultJavaClass: Class<*> = Map::class.java
                                                result = if (resultJavaClass == String::class.java) {
                                                    content as Map<String, String>
                                                } else {
                                                    adapter.fromJson(content) as Map<String, String>?
                                                        ?: throw ParseDataException("moshi fromJson return null content: $body")
                                                }
                                            }
                                        }
                                        AppLogger.log("okhttp result :$result")
                                    }
                                    continuation.resumeWith(Result.success(result))
                                } catch (e: Exception) {
                                    // Every handling error is mapped by ErrorMapper and reported
                                    // through ApiConfig before the suspension fails with the
                                    // original exception.
                                    ApiConfig.reportError(ErrorMapper.map(e))
                                    continuation.resumeWith(Result.failure(e))
                                }
                            }
                        }

                        // A transport-level IOException becomes a NetworkException that keeps the
                        // message, or an empty one if there is none.
                        override fun onFailure(call: Call, e: IOException) {
                            AppLogger.log("networklog onFailure")
                            continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                        }
                    })
                    // Cancelling the coroutine also cancels the OkHttp call while it is still
                    // running.
                    continuation.invokeOnCancellation {
                        if (!call.isCanceled()) {
                            call.cancel()
                        }
                    }
                } catch (e: Exception) {
                    // Errors in building or enqueuing the call fail the suspension with a
                    // NetworkException.
                    continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                }
            }
            // The result is null when the map has no "deeplink" key.
            return response["deeplink"]
        }

        val uri = if (!useXiaomi) {
            "market://details?id=$packageName"
        } else {
            getDeeplink()
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver may be a non-Activity
                // Context, and Android requires a new task to start an activity from one.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No installed activity handles the URI. The crash report records whether the Xiaomi
            // path was chosen.
            context.showToast("您的手机没有安装Android应用市场")
            CrashSdk.reportException(Exception("跳转应用市场失败，是否跳转小米市场：$useXiaomi", e))
        }
    }
}
