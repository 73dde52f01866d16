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
    private val observers = mutableMapOf<AppStateListener, DefaultLifecycleObserver>()

    fun addStateListener(listener: AppStateListener) {
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = listener.onStateChanged(AppState.Foreground(false))

            override fun onStop(owner: LifecycleOwner) = listener.onStateChanged(AppState.Background)
        }
        observers[listener] = observer
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }

    fun removeStateListener(listener: AppStateListener) {
        observers.remove(listener)?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
    }
}
