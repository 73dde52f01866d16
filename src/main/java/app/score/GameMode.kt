package app.score

import jsonenum.JsonIntValue as Code
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class GameMode {
    @Code(0) Ad,      // 广告游戏
    @Code(1) Normal,  // 普通游戏
    @Code(2) Rhythm;  // 节奏游戏
}
