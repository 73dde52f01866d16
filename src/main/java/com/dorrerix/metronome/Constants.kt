/*
 * Holds app-wide constants: agreement page addresses, the fixed list of selectable tempos, an
 * instrument animation duration, and a map from instrument keys to display names.
 */
package com.dorrerix.metronome

import com.dorrerix.metronome.entity.Tempo

object Constants {

    const val H5_USER_AGREEMENT = "https://docs.example/s/b1b48b95-605d-453c-bb13-73adae51cf42"
    const val H5_PRIVACY_AGREEMENT = "https://docs.example/s/ea6de3db-7b96-4d14-9569-676bfa97e3df"
    const val VIP_AGREEMENT = "https://docs.example/s/a473fecf-77a7-43d6-9596-75f02d97838a"

    val tempoArray = arrayOf<Tempo>(
        Tempo(2, 4),
        Tempo(3, 4),
        Tempo(4, 4),
        Tempo(3, 8),
        Tempo(5, 8),
        Tempo(6, 8),
        Tempo(7, 8)
    )


    const val INSTRUMENT_ANIMATION_DURATION = 40L

    /**
     * The keys are uppercase identifiers, and each value is the name shown for that key.
     */
    val instrumentMap = mapOf<String, String>(
        "PIANO" to "钢琴",
        "GUITAR" to "吉他",
        "UKULELE" to "尤克里里",
        "ZHENG" to "古筝",
        "PERCUSSION" to "打击乐",
        "OTHER" to "其他"
    )
}
