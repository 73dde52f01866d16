package com.dorrerix.sdk.common.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.monitor.AppState
import app.monitor.AppStateListener

/**
 * Tells its listeners when the app goes to the background (no activity of it started) and when
 * it comes back to the foreground. register runs once, from the Application.
 */
object AppLifecycleManager {
    private val listeners = mutableListOf<AppStateListener>()
    private var startedCount = 0
    private var coldBoot = true

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (startedCount++ == 0) {
                    notify(AppState.Foreground(coldBoot))
                    coldBoot = false
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedCount == 0) notify(AppState.Background)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun addStateListener(listener: AppStateListener) {
        listeners += listener
    }

    private fun notify(state: AppState) = listeners.toList().forEach { it.onStateChanged(state) }
}
