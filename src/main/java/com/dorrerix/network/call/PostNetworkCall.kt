package com.dorrerix.network.call

import com.dorrerix.network.Network
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * POST with the params as a JSON object body.
 */
class PostNetworkCall(url: String, private val params: Map<String, Any?>) : NetworkCall(url) {
    override fun createCall(): Call {
        val body = JSONObject(params).toString().toRequestBody("application/json".toMediaType())
        return Network.client.newCall(request().url(fullUrl).post(body).build())
    }
}
