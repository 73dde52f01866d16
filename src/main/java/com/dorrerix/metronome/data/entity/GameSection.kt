/*
 * Data model for a game section. Only id and midUrl go to and from JSON; noteList is marked
 * @Transient and always starts empty after parsing.
 */
package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonClass
import app.score.Note

@JsonClass(generateAdapter = true)
data class GameSection(
    val id: String = "",
    val midUrl: String = "",
    @Transient val noteList: MutableList<Note> = mutableListOf(),
)
