/*
 * Checks and requests notification permission for an activity, and ties the keep-screen-on window
 * flag to the metronome service and a stored playing flag. keepScreenOn and releaseScreenOn mirror
 * each other: each sets or clears the window flag, starts or stops MetronomeService, and writes
 * SP_PLAYING as true or false to match.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.WindowManager
import prefs.PrefsManager
import com.dorrerix.metronome.service.MetronomeService

object NotificationHelper {
    fun isNotificationEnabled(activity: Activity): Boolean {
        // Below API 24 areNotificationsEnabled is not called, so the result stays true.
        var isEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            isEnabled = manager.areNotificationsEnabled()
        }
        return isEnabled
    }

    fun requestNotificationPermission(activity: Activity) {
        // API 33 and up asks for the runtime POST_NOTIFICATIONS permission with request code
        // 10011. API 26 to 32 opens the app's notification settings screen with request code
        // 10010, and older versions do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 10011)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val localIntent = Intent()
            localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivityForResult(localIntent, 10010)
        }
    }

    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    fun keepScreenOn(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        MetronomeService.start(activity)
        PrefsManager.putBoolean("SP_PLAYING", true)
    }

    fun releaseScreenOn(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        MetronomeService.stop(activity)
        PrefsManager.putBoolean("SP_PLAYING", false)
    }
}
