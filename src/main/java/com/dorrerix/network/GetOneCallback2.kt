/*
 * Completes a suspended coroutine from an OkHttp call: I/O errors fail it, and responses go on for
 * parsing.
 */
package com.dorrerix.network

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

class GetOneCallback2(private val continuation: CancellableContinuation<Any>) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(NetworkException(e.message ?: ""))
    }

    override fun onResponse(call: Call, response: Response) {
        // Given a body string, GetOneParser2 resumes with Moshi's parse of its non-null "data"
        // field, or else of the whole body.
        DealWithResponseUtil.dealWithResponse(response, continuation, GetOneParser2(continuation))
    }
}
