/*
 * Watches activity lifecycle events to detect app entry and exit and to log page creation and
 * destruction. register must be called with the Application before activities are created. It
 * probes for the router class and installs the callbacks. A count of created minus destroyed
 * activities drives entry and exit: the first creation calls onEnterApp, which also enables
 * NetworkMonitor logging, and dropping back to zero calls onExitApp.
 */
package app.monitor

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import logging.AppLogger
import com.dorrerix.router.RouterPathUtil

@SuppressLint("StaticFieldLeak")
object AppLifecycleMonitor {
    var currentActivity: Activity? = null
        private set

    private var activityCount = 0

    private var routerAvailable = false

    /**
     * Looks up the router class by name so that logPage is skipped, rather than failing, when the
     * class cannot be loaded.
     */
    private fun checkRouterAvailable() {
        routerAvailable = try {
            Class.forName("com.dorrerix.router.RouterPathUtil")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    private fun Activity.logPage(event: String) {
        if (!routerAvailable) return
        AppLogger.log("pageLog ${javaClass.simpleName} $event path: ${RouterPathUtil.getPath(this)}")
    }

    private fun onEnterApp(activity: Activity) {
        AppLogger.log("appLifecycleLog enterApp")
        NetworkMonitor.enterApp()
    }

    private fun onExitApp() {
        AppLogger.log("appLifecycleLog exitApp")
    }

    fun register(application: Application) {
        checkRouterAvailable()
        application.registerActivityLifecycleCallbacks(ActivityCallbacks())
    }

    private class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Counting happens on create and destroy, not start and stop, so merely backgrounding
            // the app does not trigger onExitApp.
            activityCount++
            if (activityCount == 1) {
                onEnterApp(activity)
            }
            activity.logPage("create")
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            // Keeps the last resumed activity. Nothing clears it on pause or destroy.
            currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            activity.logPage("destroy")
            activityCount--
            if (activityCount == 0) {
                onExitApp()
            }
        }
    }
}
