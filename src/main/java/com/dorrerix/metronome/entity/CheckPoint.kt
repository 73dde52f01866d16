/*
 * Holds an editable list of Note values, empty by default, and declares the BeatTime constant.
 */
package com.dorrerix.metronome.entity

/**
 * 关卡
 */
data class CheckPoint(
        val noteList: MutableList<Note> = mutableListOf()
)

const val BeatTime = 666L //四分阶段时间
