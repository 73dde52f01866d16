/*
 * Two event constants, Play and Stop, that carry no data.
 */
package com.dorrerix.metronome.metronome.viewmodel

enum class MetronomeEvent {
    Play,
    Stop
}
