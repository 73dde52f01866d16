package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

/**
 * Describes one item with its level, star counts and lock and VIP flags, each falling back to a
 * default when absent from JSON.
 */
@JsonClass(generateAdapter = true)
data class GameEntity(
    val itemId: String = "",
    val level: Int = 0,
    val userCurrentStars: Int = 0,
    val totalStars: Int = 0,
    val lockFlag: Boolean = false,
    val vipFlag: Boolean = false
)
