/*
 * Holds one game section; noteList is left out of JSON conversion.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameSection(
    val id: String = "", val midUrl: String = "",
    @Transient
    val noteList: List<Note> = mutableListOf()
)
