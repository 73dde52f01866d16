/*
 * Holds one tempo setting as a Moshi-serializable data class whose defaults are 120.0,
 * NoteValue.QUARTER, Tempo(4, 4) and isBpmConfig false.
 */
package com.dorrerix.metronome.pigeon.impl

import com.dorrerix.base.utils.moshi.FallbackEnum
import com.dorrerix.metronome.entity.Tempo
import metronome.ui.NoteValue
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TempoConfig(
    val tempo: Double = 120.0,
    @FallbackEnum("QUARTER") val type: NoteValue = NoteValue.QUARTER,
    val beat: Tempo = Tempo(4, 4),
    val isBpmConfig: Boolean = false
) {
    companion object
}
