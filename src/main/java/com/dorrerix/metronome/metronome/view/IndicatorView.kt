/*
 * Lets the metronome drive a beat display through segment count, current beat and stop.
 */
package com.dorrerix.metronome.metronome.view

import com.dorrerix.metronome.entity.Beat

interface IndicatorView {
    fun setCount(count: Int)
    fun setBeat(beat: Beat)
    fun stop()
}
