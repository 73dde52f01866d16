package com.dorrerix.network

import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.PostNetworkCall
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient

object Network {
    /**
     * The server's address, from the setting "metronome.base_url" (a system property); this
     * machine when it is not set.
     */
    val baseUrl: String
        get() = System.getProperty("metronome.base_url") ?: "http://127.0.0.1:8765"

    internal val client by lazy { OkHttpClient() }

    /**
     * GET whose answer is only checked, not kept.
     */
    suspend fun getOnly(url: String, params: Map<String, Any?> = emptyMap()): Any =
        suspendCancellableCoroutine { continuation ->
            val call = GetNetworkCall(url, params).createCall()
            call.enqueue(GetOneCallback1(continuation))
            continuation.invokeOnCancellation { call.cancel() }
        }

    /**
     * POST whose answer is only checked, not kept.
     */
    suspend fun postOnly(url: String, params: Map<String, Any?>): Any =
        suspendCancellableCoroutine { continuation ->
            val call = PostNetworkCall(url, params).createCall()
            call.enqueue(PostOneCallback1(continuation))
            continuation.invokeOnCancellation { call.cancel() }
        }
}
