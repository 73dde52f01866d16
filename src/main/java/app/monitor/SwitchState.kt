/*
 * Two-valued on/off state passed to SwitchStateListener.
 */
package app.monitor

enum class SwitchState {
    On, Off
}
