/*
 * Tracks Wi-Fi and cellular connectivity through two ConnectivityManager callbacks and reduces
 * them to a single NetworkState, with Wi-Fi taking priority. Each callback sets a flag whose
 * setter recomputes the state. Only when the state differs does it store the new value, notify
 * listeners, then log. State logging stays silent until enterApp is called, which
 * AppLifecycleMonitor does on first activity creation. Bandwidth logging on capability changes is
 * not gated. register must be called before any updates arrive.
 */
package app.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import logging.AppLogger

object NetworkMonitor {
    /**
     * Starts as Lost until a callback reports a network.
     */
    private var state: app.monitor.NetworkState = app.monitor.NetworkState.Lost
    private val listeners = mutableListOf<app.monitor.NetworkStateListener>()

    /**
     * Every assignment, even of an unchanged value, runs updateState; updateState then drops
     * non-changes.
     */
    private var wifiConnected = false
        set(value) {
            field = value
            updateState()
        }

    private var cellularConnected = false
        set(value) {
            field = value
            updateState()
        }

    private var enabled = false

    /**
     * For example, with Wi-Fi and cellular both up the state is Available(Wifi). Losing Wi-Fi
     * gives Available(Cellular), which differs, so listeners are notified. Data-class equality
     * makes repeating the same state a no-op.
     */
    private fun updateState() {
        val newState = when {
            wifiConnected -> app.monitor.NetworkState.Available(app.monitor.NetworkType.Wifi)
            cellularConnected -> app.monitor.NetworkState.Available(app.monitor.NetworkType.Cellular)
            else -> app.monitor.NetworkState.Lost
        }
        if (state == newState) return
        state = newState
        listeners.forEach { it.onStateChanged(state) }
        log("change")
    }

    fun enterApp() {
        enabled = true
        log("enterApp")
    }

    fun register(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Separate requests per transport mean each callback only sees networks of its own type.
        cm.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build(),
            CellularCallback()
        )

        cm.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build(),
            WifiCallback()
        )
    }

    /**
     * Logs the system-reported link bandwidth in kbps, regardless of enabled.
     */
    private fun log(tag: String, capabilities: NetworkCapabilities) {
        val downSpeed = capabilities.linkDownstreamBandwidthKbps
        val upSpeed = capabilities.linkUpstreamBandwidthKbps
        AppLogger.log("NetworkStateLog $tag speed down:$downSpeed up:$upSpeed")
    }

    private fun log(tag: String) {
        if (!enabled) return
        AppLogger.log("NetworkStateLog $state, $tag")
    }

    private class WifiCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            wifiConnected = true
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            wifiConnected = false
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            log("wifi", networkCapabilities)
        }
    }

    private class CellularCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            cellularConnected = true
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            cellularConnected = false
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            log("cellular", networkCapabilities)
        }
    }
}
