package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

/**
 * A created order: the app-pay parameters, or for a QR-code order its codeUrl and orderNo.
 */
@JsonClass(generateAdapter = true)
data class WXPayEntity(
    val appId: String = "",
    val partnerId: String = "",
    val prepayId: String = "",
    val packageValue: String = "",
    val nonceStr: String = "",
    val timestamp: String = "",
    val sign: String = "",
    val codeUrl: String = "",
    val orderNo: String = ""
)
