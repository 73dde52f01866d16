/*
 * Parses a login response body into a LoginEntity with Moshi, then resumes the waiting coroutine
 * with that entity or with a ParseDataException.
 */
package com.dorrerix.metronome.viewmodel

import com.squareup.moshi.Moshi
import com.dorrerix.metronome.entity.LoginEntity
import com.dorrerix.network.ParseDataException
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class LoginBodyParser(
    private val continuation: CancellableContinuation<LoginEntity>
): (String) -> Unit {
    override fun invoke(it: String) {
        try {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(LoginEntity::class.java)
            // If "data" is absent or JSON null, the whole body is parsed; otherwise its value is
            // parsed as a string. For example, {"data":{...}} passes only the inner object to the
            // adapter.
            val data = JSONObject(it).let { jsonObject ->
                if (jsonObject.isNull("data")) it
                else jsonObject.optString("data")
            }
            val ret = jsonAdapter.fromJson(data)
            // fromJson can return null, so null is turned into an error here rather than resumed.
            if (ret == null) {
                throw ParseDataException("解析网络数据错误")
            } else {
                continuation.resume(ret)
            }
        } catch (e: Exception) {
            // Failures all end here and are wrapped again with their message: a body that is not a
            // JSON object, an adapter error, or the exception thrown above.
            continuation.resumeWithException(
                ParseDataException("解析网络数据错误: ${e.message ?: ""}")
            )
        }

    }
}
