package com.dorrerix.network.call

import okhttp3.Call

/**
 * A PostNetworkCall for the options' url and params.
 */
class PostRequest(override val options: RequestOptions) : RequestFactory {
    override fun newCall(): Call = PostNetworkCall(options.url, options.params).createCall()
}
