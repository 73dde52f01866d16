package com.dorrerix.network

import logging.AppLogger
import okhttp3.HttpUrl
import org.json.JSONObject

/**
 * Reads the server's envelope {"code":0,"msg":"","data":...}, where a "code" other than 0 is an
 * error.
 */
object HandleResponseUtil {

    /**
     * Whether json is an envelope, that is, carries a "code".
     */
    fun isApiResult(json: JSONObject): Boolean = json.has("code")

    /**
     * Throws ServerException with the body's "msg" and "code" when the envelope's code is not 0.
     * A body that is no envelope passes. With handleError the failure is also logged with its
     * url.
     */
    fun handleResult(body: String, handleError: Boolean, httpUrl: HttpUrl) {
        val json = JSONObject(body)
        if (!isApiResult(json)) return
        val code = json.optInt("code")
        if (code != 0) {
            val msg = json.optString("msg")
            if (handleError) {
                AppLogger.log("$httpUrl code: $code msg: $msg")
            }
            throw ServerException(msg, code)
        }
    }
}
