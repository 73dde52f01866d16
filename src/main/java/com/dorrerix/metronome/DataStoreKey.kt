/*
 * String keys for stored settings and progress, such as sound, BPM, tempo, guide flags and game
 * level; keys must stay unique and unchanged so saved values remain readable.
 */
package com.dorrerix.metronome

object DataStoreKey {
    const val SOUND = "sound"
    const val PAGE_POSITION = "page_position"
    const val BPM = "bpm"
    const val TEMPO = "tempo"
    const val STOP_COUNT = "stop_count"
    const val FLIGHT_LIGHT = "flight_light"
    const val SHOW_PRIVACY = "show_privacy"
    const val BPM_CONFIG = "bpm_config"
    const val SHAKE = "shake"
    const val HOME_PAGE_INDEX = "home_page_index"
    const val SHOW_GAME_GUIDE = "show_game_guide"
    const val SHOW_SCROLL_GUIDE = "show_scroll_guide"
    const val GAME_LEVEL = "game_level"
}
