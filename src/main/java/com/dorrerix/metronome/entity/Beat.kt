package com.dorrerix.metronome.entity

/**
 *  节拍
 */
data class Beat(val period: Long, val count: Int, val stressed: Boolean)
