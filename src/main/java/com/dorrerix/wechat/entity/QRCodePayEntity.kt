package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

/**
 * A QR-code order's pay status.
 */
@JsonClass(generateAdapter = true)
data class QRCodePayEntity(
    val isPaid: Boolean = false
)
