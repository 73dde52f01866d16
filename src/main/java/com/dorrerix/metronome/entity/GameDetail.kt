/*
 * Wraps a list of GameSection values, empty by default, for Moshi JSON conversion.
 */
package com.dorrerix.metronome.entity

import com.dorrerix.metronome.data.entity.GameSection
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameDetail(val gameSectionList: List<GameSection> = listOf())
