/*
 * Posts a practice duration and type, with the current time, to the server, then broadcasts to the
 * widget provider if the widget is installed; the broadcast only runs after the post call returns.
 */
package com.dorrerix.metronome.utils

import android.content.Context
import android.content.Intent
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.wiget.MyWidgetProvider
import com.dorrerix.network.Network
import kotlinx.coroutines.MainScope
import timber.log.Timber

fun reportDuration(context: Context, duration: Int, type: Int) {
    Timber.d("PracticeObserverLog $duration, $type")
    // A new MainScope is not tied to any screen, so nothing cancels the report.
    MainScope().launchSafe {
        Network.postOnly(
            "/practice/duration/report",
            mapOf(
                "duration" to duration,
                "type" to type,
                "time" to System.currentTimeMillis()
            )
        )
        if (MyWidgetProvider.isInstalled(context)) {
            context.sendBroadcast(
                Intent(context, MyWidgetProvider::class.java).apply {
                    action = "action_update_duration"
                }
            )
        }
    }
}
