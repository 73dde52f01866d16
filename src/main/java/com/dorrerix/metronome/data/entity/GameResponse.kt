/*
 * Data model for a game: the list of game items and a pass threshold, defaulting to an empty list
 * and zero.
 */
package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameResponse(
    val gameItemList: List<GameEntity> = listOf(),
    val passThreshold: Int = 0,
)
