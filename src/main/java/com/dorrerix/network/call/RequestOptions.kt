package com.dorrerix.network.call

import java.util.UUID

/**
 * One request's settings. handleError logs a server error along with its url; encrypt expects a
 * signed, encrypted answer that echoes requestId as "qzRequestId".
 */
class RequestOptions(
    val url: String,
    val params: Map<String, Any?>,
    val handleError: Boolean,
    val encrypt: Boolean
) {
    val requestId: String = UUID.randomUUID().toString()
}
