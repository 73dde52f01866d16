/*
 * Runs a foreground service whose only work is posting an ongoing notification; tapping it opens
 * MainActivity. An Activity starts and stops the service through the companion helpers, and start
 * returns without doing anything when NotificationHelper.isNotificationEnabled is false. The
 * helpers share two static flags with onStartCommand. On Android O and later, start sets running,
 * and a stop that arrives before onStartCommand has called startForeground only sets stopPending.
 * onStartCommand then clears running and calls stopSelf itself.
 */
package com.dorrerix.metronome.service

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.util.NotificationHelper
import com.dorrerix.metronome.R
import com.dorrerix.metronome.MainActivity
import logging.AppLogger

class MetronomeService : Service() {

    companion object {
        // True while a foreground start is pending; stop() is deferred until onStartCommand has called startForeground.
        private var running = false
        private var stopPending = false
        fun start(activity: Activity) {
            if(!NotificationHelper.isNotificationEnabled(activity)){
                return
            }
            AppLogger.log("testccc   start")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                running = true
                stopPending = false
                activity.startForegroundService(Intent(activity, MetronomeService::class.java))
            } else {
                // Below O, running is never set, so stop always calls stopService directly.
                activity.startService(Intent(activity, MetronomeService::class.java))
            }
        }

        fun stop(activity: Activity) {
            // A stop requested during that window is deferred to onStartCommand.
            if (running){
                stopPending = true
                return
            }
            activity.stopService(Intent(activity, MetronomeService::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the foreground notification as the service goes away.
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationManager: NotificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("metronome_service", "节拍器后台播放", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, "metronome_service")
            .setContentTitle(getString(R.string.app_name) + "正在运行")
            .setContentText("点击返回App")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    this, 0, Intent(this, MainActivity::class.java),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // From Android S, a PendingIntent must state its mutability, so
                        // FLAG_IMMUTABLE is added only on those versions.
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                )
            )
        // This runs on every start command; a service started with startForegroundService must
        // reach this call, which is why a stop is held back until after it.
        startForeground(101, notification.build())
        running = false
        if (stopPending) {
            stopPending = false
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
