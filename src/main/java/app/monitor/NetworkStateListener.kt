package app.monitor

interface NetworkStateListener {
    /**
     * Called with the new NetworkState.
     */
    fun onStateChanged(state: NetworkState)
}
