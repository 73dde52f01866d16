/*
 * JSON-mapped record of two ints, two strings and a boolean, defaulting to zero, empty or false.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeAdEntity(
    val adType: Int = 0,
    val adId: Int = 0,
    val imageUrl: String = "",
    val linkUrl: String = "",
    val clickDisappear: Boolean = false

)
