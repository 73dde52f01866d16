/*
 * Reduced network status: Available with a transport type, or Lost.
 */
package app.monitor

sealed class NetworkState {
    data class Available(val type: app.monitor.NetworkType) : app.monitor.NetworkState()

    object Lost : app.monitor.NetworkState() {
        override fun toString(): String = "Lost"
    }
}
