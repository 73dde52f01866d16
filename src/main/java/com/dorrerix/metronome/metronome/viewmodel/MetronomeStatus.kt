/*
 * Two status constants, Stopped and Playing, that carry no extra state.
 */
package com.dorrerix.metronome.metronome.viewmodel

enum class MetronomeStatus {
    Stopped,
    Playing
}
