/*
 * Game modes serialized to JSON as the integers 0, 1 and 2 through JsonIntValue.
 */
package app.score

import jsonenum.JsonIntValue
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class GameMode {
    @JsonIntValue(0) Ad,      // 广告游戏
    @JsonIntValue(1) Normal,  // 普通游戏
    @JsonIntValue(2) Rhythm;  // 节奏游戏
}
