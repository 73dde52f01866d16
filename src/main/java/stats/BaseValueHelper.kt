package stats

import android.app.Activity
import android.os.Build
import app.util.NotificationHelper
import app.util.InstalledAppsHelper
import com.umeng.analytics.MobclickAgent

/**
 * The device's base values for the statistics: which of the maker's apps are installed, the
 * model and the Android version, sent as one analytics event.
 */
object BaseValueHelper {
    fun uploadAndroidBaseValue(activity: Activity) {
        val installed = InstalledAppsHelper.buildInstalledAppsJson(activity)
        val values = mutableMapOf<String, Any>("model" to Build.MODEL, "sdk" to Build.VERSION.SDK_INT)
        installed.keys().forEach { values[it] = installed.getBoolean(it) }
        MobclickAgent.onEventObject(activity, "android_base_value", values)
    }

    /** Asks for the notification permission when notifications are off. */
    fun showAlertNotification(activity: Activity) {
        if (!NotificationHelper.isNotificationEnabled(activity)) {
            NotificationHelper.requestNotificationPermission(activity)
        }
    }
}
