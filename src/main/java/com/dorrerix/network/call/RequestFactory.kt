package com.dorrerix.network.call

import okhttp3.Call

/**
 * Makes the OkHttp call for its options.
 */
interface RequestFactory {
    val options: RequestOptions

    fun newCall(): Call
}
