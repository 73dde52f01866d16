package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass
import com.dorrerix.metronome.Constants

@JsonClass(generateAdapter = true)
data class User(
    var vipInfo: VipInfo,
    val currentInstrument: String = "",
    val userId: String = ""
) {
    /**
     * Null when currentInstrument has no map entry; looked up again on every read.
     */
    val instrumentName: String?
        get() = Constants.instrumentMap[currentInstrument]
}
