package com.dorrerix.network

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import org.json.JSONObject
import kotlin.coroutines.resumeWithException

object DealWithResponseUtil {
    /**
     * Hands a successful body to [parse], which resumes [continuation] itself. An HTTP error
     * resumes it with NetworkException, carrying the server's "msg" when the body has one.
     */
    fun <T> dealWithResponse(
        response: Response,
        continuation: CancellableContinuation<T>,
        parse: (String) -> Unit
    ) {
        val body = response.body?.string() ?: ""
        if (response.isSuccessful) {
            parse(body)
        } else {
            val message = if (body.isJSONObject()) JSONObject(body).optString("msg") else ""
            continuation.resumeWithException(NetworkException(message.ifEmpty { "HTTP ${response.code}" }))
        }
    }
}

fun String.isJSONObject(): Boolean = try {
    JSONObject(this)
    true
} catch (e: Exception) {
    false
}
