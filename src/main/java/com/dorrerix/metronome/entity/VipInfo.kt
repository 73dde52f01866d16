package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

/**
 * expireTime is the end of the membership in epoch milliseconds.
 */
@JsonClass(generateAdapter = true)
data class VipInfo(
    val validVip: Boolean = false,
    val expireTime: Long = 0
)
