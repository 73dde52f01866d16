package app.bridge

import app.util.InstalledAppsHelper
import flutter.activity.plugin.ActivityTracker
import flutter.bridge.AppInfoApiSetup

/**
 * Tells Dart which of the maker's apps are installed; empty while no activity is attached.
 */
class AppInfoImpl : ActivityTracker(), AppInfoApiSetup.AppInfoApi {
    override fun getInstalledApps(): String =
        currentActivity?.let { InstalledAppsHelper.buildInstalledAppsJson(it).toString() } ?: "{}"
}
