/*
 * Lists note lengths by integer value. Each @JsonIntValue annotation repeats the constructor
 * value, so the two numbers must stay equal when adding constants.
 */
package metronome.ui

import com.squareup.moshi.JsonClass
import jsonenum.JsonIntValue

@JsonClass(generateAdapter = false)
enum class NoteValue(val value: Int) {
    @JsonIntValue(2)
    HALF(2),        // 二分之一音符
    @JsonIntValue(3)
    DOTTED_HALF(3), // 附点二分音符
    @JsonIntValue(4)
    QUARTER(4),     // 四分音符
    @JsonIntValue(6)
    DOTTED_QUARTER(6), // 附点四分音符
    @JsonIntValue(8)
    EIGHTH(8),      // 八分音符
    @JsonIntValue(16)
    SIXTEENTH(16);  // 十六分音符

    companion object
}
