package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass
import com.dorrerix.metronome.Constants

@JsonClass(generateAdapter = true)
data class User(
    var vipInfo: VipInfo,
    val currentInstrument: String = "",
    val userId: String = "",
    /** The bound phone number; empty until the user logs in by phone. */
    val mobile: String = ""
) {
    /**
     * Null when currentInstrument has no map entry; looked up again on every read.
     */
    val instrumentName: String?
        get() = Constants.instrumentMap[currentInstrument]
}
