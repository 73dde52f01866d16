/*
 * Pairs an identifier with its Score.
 */
package app.score

data class NoteScore(
    val id: String,
    val score: Score,
)
