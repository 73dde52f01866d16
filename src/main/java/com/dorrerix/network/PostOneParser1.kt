package com.dorrerix.network

import com.squareup.moshi.Moshi
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * POST 单个对象数据
 */
class PostOneParser1(private val continuation: CancellableContinuation<Any>): (String) -> Unit {
    override fun invoke(it: String) {
        try {
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(Any::class.java)
            val json = JSONObject(it)
            // Parses a non-null "data" field, else the whole body; {"data":{"id":1}} gives a map
            // {id=1.0}. A string field is quoted back first, so {"data":"ok"} gives "ok".
            val field = json.opt("data")
            adapter.fromJson(if (field is String) JSONObject.quote(field) else if (!json.isNull("data")) field.toString() else it)?.let { data ->
                continuation.resume(data)
            } ?: throw ParseDataException("解析网络数据错误")
        } catch (e: Exception) {
            // Bad JSON or a null parse result both end as ParseDataException.
            continuation.resumeWithException(
                ParseDataException("解析网络数据错误: ${e.message ?: ""}")
            )
        }
    }
}
