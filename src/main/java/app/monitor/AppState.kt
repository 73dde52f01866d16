/*
 * App state: Foreground, flagged cold boot or not, or Background.
 */
package app.monitor

sealed class AppState {
    data class Foreground(val coldBoot: Boolean) : AppState()

    object Background : AppState()
}
