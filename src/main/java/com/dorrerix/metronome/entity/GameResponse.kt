/*
 * Holds a list of GameEntity items and a pass threshold, both defaulting when absent.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameResponse(
    val gameItemList: List<GameEntity> = emptyList(),
    val passThreshold: Int = 0
)
