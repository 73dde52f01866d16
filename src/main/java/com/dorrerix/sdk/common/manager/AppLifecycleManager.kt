package com.dorrerix.sdk.common.manager

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.monitor.AppState
import app.monitor.AppStateListener

/**
 * Tells its listeners when the app goes to the background and when it comes back to the
 * foreground, as the process lifecycle reports it. Call from the main thread.
 */
object AppLifecycleManager {
    fun addStateListener(listener: AppStateListener) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = listener.onStateChanged(AppState.Foreground(false))

            override fun onStop(owner: LifecycleOwner) = listener.onStateChanged(AppState.Background)
        })
    }
}
