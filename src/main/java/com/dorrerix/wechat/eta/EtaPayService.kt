package com.dorrerix.wechat.eta

import app.util.MoshiHolder
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The pay counter's service at baseUrl.
 */
class EtaPayService(private val baseUrl: String) {

    /**
     * GETs "<baseUrl>/order/<orderNo>/status" and answers its "success": true once the order is
     * paid. A failed request or an answer that is not an EtaOrderStatusResponse throws.
     */
    suspend fun queryStatus(orderNo: String): Boolean = withContext(Dispatchers.IO) {
        GetNetworkCall("$baseUrl/order/$orderNo/status", emptyMap()).createCall().execute().use { response ->
            if (!response.isSuccessful) throw NetworkException("HTTP ${response.code}")
            val body = response.body?.string().orEmpty()
            val json = JSONObject(body)
            // {"data": {...}} or the bare response
            val content = if (!json.isNull("data")) json.optString("data") else body
            val status = MoshiHolder.moshi.adapter(EtaOrderStatusResponse::class.java).fromJson(content)
                ?: throw ParseDataException("moshi fromJson return null content: $body")
            status.success
        }
    }
}
