package com.dorrerix.network.call

import okhttp3.Call

/**
 * A GetNetworkCall for the options' url and params.
 */
class GetRequest(override val options: RequestOptions) : RequestFactory {
    override fun newCall(): Call = GetNetworkCall(options.url, options.params).createCall()
}
