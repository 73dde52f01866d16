/*
 * Callback interface for receiving AppState changes from its caller.
 */
package app.monitor

interface AppStateListener {
    fun onStateChanged(state: AppState)
}
