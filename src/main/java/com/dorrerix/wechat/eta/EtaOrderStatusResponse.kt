/*
 * Holds whether an order status call succeeded; it is false when the field is absent.
 */
package com.dorrerix.wechat.eta

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EtaOrderStatusResponse(
    val success: Boolean = false
)
