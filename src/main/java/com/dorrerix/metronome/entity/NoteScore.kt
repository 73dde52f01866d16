/*
 * Pairs a string id with a Score in an immutable data class.
 */
package com.dorrerix.metronome.entity

data class NoteScore(
    val id: String,
    val score: Score
)
