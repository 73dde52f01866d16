package app.vip

/**
 * Where a membership offer was opened from.
 */
enum class VipSource {
    PlayPop,
    BeatGame
}
