/*
 * User data with VIP info, current instrument and ID, read through a Moshi-generated adapter.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass
import com.dorrerix.metronome.Constants

@JsonClass(generateAdapter = true)
data class UserEntity(
    var vipInfo: VipInfo,
    // 当前乐器
    val currentInstrument: String = "",
    // 用户ID
    val userId: String = "",
) {
    /**
     * Looked up on each read; null when currentInstrument has no entry in Constants.instrumentMap.
     */
    val instrumentName: String?
        get() = Constants.instrumentMap[currentInstrument]
}
