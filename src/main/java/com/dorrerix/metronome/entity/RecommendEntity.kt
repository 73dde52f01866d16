package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

/**
 * One card of "our other apps". appBgMusic is the URL of the music the card plays while shown;
 * a card without umengType is not reported to analytics.
 */
@JsonClass(generateAdapter = true)
data class RecommendEntity(
    val cardId: String = "",
    val appName: String = "",
    val appDesc: String = "",
    val appBgMusic: String = "",
    val umengType: String? = null
)
