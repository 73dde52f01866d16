/*
 * Connects the OkHttp VIP state request to its suspended coroutine. IOException failures resume it
 * with NetworkException. Responses go to DealWithResponseUtil along with the continuation and a
 * VipStateBodyParser.
 */
package com.dorrerix.metronome.viewmodel

import com.dorrerix.metronome.entity.VipInfo
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

internal class VipStateCallback(
    private val continuation: CancellableContinuation<VipInfo>
): Callback {
    override fun onFailure(call: Call, e: IOException) {
        // An absent message is replaced by an empty string.
        continuation.resumeWithException(NetworkException(e.message ?: ""))
    }

    override fun onResponse(call: Call, response: Response) {
        DealWithResponseUtil.dealWithResponse(
            response, continuation,
            VipStateBodyParser(continuation)
        )
    }
}
