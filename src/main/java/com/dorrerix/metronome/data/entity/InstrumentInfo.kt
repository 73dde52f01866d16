package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonClass

/**
 * One instrument: its code and the name shown for it.
 */
@JsonClass(generateAdapter = true)
data class InstrumentInfo(val display: String, val instrument: String) {
    var isSelected: Boolean = false
}
