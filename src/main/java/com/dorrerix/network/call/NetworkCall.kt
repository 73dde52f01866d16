package com.dorrerix.network.call

import com.dorrerix.base.BaseValue
import com.dorrerix.network.Network
import okhttp3.Call
import okhttp3.Request

/**
 * One request to the server. A path such as "/vip/state" is taken from Network.baseUrl; a full
 * URL is used as it is. The stored token goes in the "token" header.
 */
abstract class NetworkCall(val url: String) {
    abstract fun createCall(): Call

    protected fun request(): Request.Builder =
        Request.Builder().header("token", BaseValue.token)

    protected val fullUrl: String
        get() = if (url.startsWith("http")) url else Network.baseUrl + url
}
