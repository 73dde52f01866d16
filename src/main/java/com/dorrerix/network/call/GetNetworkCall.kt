package com.dorrerix.network.call

import com.dorrerix.network.Network
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * GET with the params in the query string; null values are left out.
 */
class GetNetworkCall(url: String, private val params: Map<String, Any?>) : NetworkCall(url) {
    override fun createCall(): Call {
        val httpUrl = fullUrl.toHttpUrl().newBuilder().apply {
            params.forEach { (key, value) -> if (value != null) addQueryParameter(key, value.toString()) }
        }.build()
        return Network.client.newCall(request().url(httpUrl).get().build())
    }
}
