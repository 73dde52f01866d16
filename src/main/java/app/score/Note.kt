/*
 * A note's tick span and pitch. It derives its bar, its length in ticks, a start time and a
 * quarter-or-eighth class, all from resolution ticks per bar.
 */
package app.score

import android.graphics.Color

data class Note(
    val resolution: Int,
    val start: Long,      // 开始 Tick
    val end: Long,        // 结束 Tick
    val note: Int
) {
    var color: Int = Color.BLACK // 不参与 equals/hashCode

    fun bar(): Int = (start / resolution).toInt()
    fun duration(): Long = end - start
    fun startMillis(): Long {
        // With start 960 and resolution 480, this is 2.0 × 666 = 1332.
        return (start.toFloat() / resolution * 666).toLong()
    }
    fun lengthType(): NoteDuration =
        if (end - start > resolution/2) NoteDuration.Quarter else NoteDuration.Eighth
    fun isNearBeat(): Boolean =
        start - bar() * resolution < resolution / 2

    enum class NoteDuration {
        Quarter, Eighth;
    }
}
