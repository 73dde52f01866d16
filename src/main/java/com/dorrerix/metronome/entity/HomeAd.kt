/*
 * Ad record in which every property has a default, so JSON may omit any of them.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeAd(
    val adType: Int = 0,
    val adId: Int = 0,
    val imageUrl: String = "",
    val linkUrl: String = "",
    val clickDisappear: Boolean = false
)
