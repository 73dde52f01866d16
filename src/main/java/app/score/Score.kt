/*
 * Sums the correctness and rhythm scores; a total of 60 or more passes.
 */
package app.score

data class Score(
    val correctScore: Int = 0,  // 正确度分数
    val beatScore: Int = 0      // 节奏分数
) {
    val totalScore: Int = correctScore + beatScore
    val isPassing: Boolean get() = totalScore >= 60
}
