/*
 * Callback interface that receives a SwitchState when a switch changes.
 */
package app.monitor

interface SwitchStateListener {
    fun onSwitchChanged(state: SwitchState)
}
