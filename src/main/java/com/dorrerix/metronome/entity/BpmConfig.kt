/*
 * Pairs a bpm count with a Tempo, converted to and from JSON by Moshi.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BpmConfig(
    val bpm: Int,
    val tempo: Tempo
)
