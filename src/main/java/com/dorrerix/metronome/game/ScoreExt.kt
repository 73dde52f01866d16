/*
 * Turns note scores into a total, an integer average and a star rating: an average of 69 or less
 * gives 1 star, 70 to 89 gives 2, and 90 or more gives 3.
 */
package com.dorrerix.metronome.game

import app.score.NoteScore

fun List<NoteScore>.toTotal(): Int {
    return sumBy {
        it.score.totalScore
    }
}

fun List<NoteScore>.toStarCount(): Int {
    val score = toAverage()
    return score.toStarCount()
}

fun List<NoteScore>.toAverage(): Int {
    // Float division truncated: a total of 250 over 3 notes gives 83, which is 2 stars. An empty
    // list gives NaN, which becomes 0.
    return (toTotal().toFloat() / size).toInt()
}

fun Int.toStarCount(): Int {
    return when {
        this <= 69 -> {
            1
        }
        this <= 89 -> {
            2
        }
        else -> {
            3
        }
    }
}
