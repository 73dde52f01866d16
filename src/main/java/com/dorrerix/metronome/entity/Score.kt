/*
 * Adds two part scores, and a total of 60 or more counts as success.
 */
package com.dorrerix.metronome.entity

data class Score(
    val correctScore: Int = 0,
    val beatScore: Int = 0,
){
    val score = correctScore + beatScore
    fun isSuccess(): Boolean {
        return score >= 60
    }
}
