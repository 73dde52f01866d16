/*
 * Holds two mutable integers, count and note, that default to zero and are serialized with Moshi.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Tempo(
    var count: Int = 0,
    var note: Int = 0
)
