/*
 * Runs screen recording as a foreground service driven by ACTION_START and ACTION_STOP intents. A
 * start ends any earlier recording and reads the projection result, output path, audio flag and
 * delay from extras. It then shows the ongoing notification and posts startRecordingSafely after
 * the delay. The recorder is ScreenRecorder on API 29+ with audio; otherwise it is a MediaRecorder
 * fed by a virtual display of the projection. stopRecording is reached from ACTION_STOP, a system
 * stop of the projection, a failed start or a new start. It releases recorder, display and
 * projection in that order. Listeners learn the file path from an ACTION_RECORDING_STOPPED
 * broadcast limited to this package.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import capture.ScreenRecorder

import java.io.File

import timber.log.Timber

class ScreenRecordingService : Service() {
    private var mediaProjection: MediaProjection? = null
    private var mediaRecorder: MediaRecorder? = null
    private var virtualDisplay: VirtualDisplay? = null

    /**
     * Set only on the ScreenRecorder path, while mediaRecorder and virtualDisplay are set only on
     * the MediaRecorder path; a start clears all of them first, so one path is active at a time.
     */
    private var screenRecorder: ScreenRecorder? = null

    /**
     * Taken from the start intent; on the MediaRecorder path stopRecording broadcasts it and then
     * clears it, while ScreenRecorder reports its own path.
     */
    private var filePath: String? = null
    private var hasAudio: Boolean = false

    /**
     * True once startRecorder returned without throwing; it keeps startRecordingSafely from
     * running twice and tells handleStop whether a delayed start may still be queued.
     */
    private var recordingStarted: Boolean = false
    private var pendingStart: Runnable? = null
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())

    /**
     * Runs when the system ends the projection and tears down the recording, foreground state and
     * service much as ACTION_STOP does.
     */
    private val projectionCallback = object : MediaProjection.Callback() {
        override fun onStop() {
            super.onStop()
            Timber.d("ScreenRecordingService: MediaProjection onStop")
            stopRecording()
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                handleStart(intent!!)
            }

            ACTION_STOP -> {
                handleStop()
            }

            else -> Timber.i("ScreenRecordingService: unknown action=${intent?.action}")
        }
        // START_NOT_STICKY: after the process is killed the service is not recreated with a null
        // intent.
        return START_NOT_STICKY
    }

    private fun handleStart(intent: Intent) {
        // 确保先停止旧录制并释放资源
        stopRecording()
        // Cancels a delayed start from an earlier ACTION_START that has not run yet, so only the
        // newest start can create a recorder.
        pendingStart?.let { handler.removeCallbacks(it) }
        pendingStart = null
        recordingStarted = false
        // resultCode and data are handed unchanged to MediaProjectionManager.getMediaProjection in
        // startRecorder; a missing code defaults to 0.
        val resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0)
        val data: Intent? = intent.getParcelableExtra(EXTRA_RESULT_DATA)
        filePath = intent.getStringExtra(EXTRA_FILE_PATH)
        hasAudio = intent.getBooleanExtra(EXTRA_HAS_AUDIO, false)
        // Example: a missing delay, or 0, becomes 100 ms; 500 stays 500.
        val delayMs = intent.getLongExtra(EXTRA_DELAY_MS, 100L).coerceAtLeast(100L)

        // Without projection data or an output path the service stops before startForeground, so
        // no notification is shown.
        if (data == null || filePath.isNullOrEmpty()) {
            Timber.w("ScreenRecordingService: invalid start params, stop self")
            stopSelf()
            return
        }

        // The service is already in the foreground when the delayed start later obtains the
        // projection.
        startForeground(NOTIF_ID, buildNotification())
        try {
            pendingStart = Runnable { startRecordingSafely(resultCode, data) }
            handler.postDelayed(pendingStart!!, delayMs)
        } catch (e: Exception) {
            Timber.e(e, "ScreenRecordingService: failed to start recording")
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun handleStop() {
        if (!recordingStarted) {
            pendingStart?.let { handler.removeCallbacks(it) }
            pendingStart = null
        }
        stopRecording()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    @Suppress("InlinedApi")
    private fun startRecorder(resultCode: Int, data: Intent) {
        val metrics = resources.displayMetrics
        // Ensure even dimensions to avoid size rounding issues
        var width = metrics.widthPixels
        var height = metrics.heightPixels
        // Example: 1081 by 2401 pixels becomes 1080 by 2400; each odd size loses one pixel.
        if (width % 2 != 0) width -= 1
        if (height % 2 != 0) height -= 1

        // Validate and prepare output path
        val outputPath = filePath
        if (outputPath.isNullOrEmpty()) {
            throw IllegalArgumentException("ScreenRecordingService: targetFilePath is empty")
        }
        // A failure to create the directory is only logged, and setup continues with the recorder.
        try {
            val parentDir = File(outputPath).parentFile
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs()
            }
        } catch (e: Exception) {
            Timber.e(e, "ScreenRecordingService: failed to prepare output directory")
        }

        // 1) Create MediaProjection
        val mpm = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // Any exception from here on reaches startRecordingSafely, which tears down whatever was
        // set and stops the service.
        val projection = mpm.getMediaProjection(resultCode, data)
        // Register callback to handle system stopping the projection
        val callbackHandler = android.os.Handler(android.os.Looper.getMainLooper())
        projection.registerCallback(projectionCallback, callbackHandler)
        mediaProjection = projection

        // 2) Initialize recorder
        val useInternalRecorder =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasAudio
        // Example: API 30 with hasAudio uses ScreenRecorder; API 28 with audio, or any level
        // without audio, uses MediaRecorder with the microphone as audio source when audio is
        // wanted.
        if (useInternalRecorder) {
            // Use internal ScreenRecorder
            screenRecorder = ScreenRecorder(
                this,
                projection,
                width,
                height,
                resources.displayMetrics.densityDpi,
                outputPath,
                { path: String ->
                    try {
                        // This callback is the only broadcast on the ScreenRecorder path, because
                        // stopRecording broadcasts only when mediaRecorder was set.
                        val intentBroadcast = Intent(ACTION_RECORDING_STOPPED)
                        intentBroadcast.setPackage(packageName)
                        intentBroadcast.putExtra(EXTRA_FILE_PATH, path)
                        sendBroadcast(intentBroadcast)
                        Timber.d("ScreenRecordingService: broadcast (from ScreenRecorder) ACTION_RECORDING_STOPPED path=$path")
                    } catch (e: Exception) {
                        Timber.e(e, "ScreenRecordingService: failed to send ACTION_RECORDING_STOPPED from ScreenRecorder callback")
                    }
                },
            ).apply {
                start()
            }
            Timber.d("ScreenRecordingService: using ScreenRecorder for internal audio")
        } else {
            // Fallback to MediaRecorder
            mediaRecorder =
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(this) else MediaRecorder()).apply {
                    // Kept at once, so that a failed prepare or start below still releases it.
                    mediaRecorder = this
                    // The setters keep MediaRecorder's required order: sources, then output
                    // format, then encoders and their settings, then output file, prepare and
                    // start.
                    setVideoSource(MediaRecorder.VideoSource.SURFACE)
                    if (hasAudio) {
                        setAudioSource(MediaRecorder.AudioSource.MIC)
                    }
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                    setVideoSize(width, height)
                    setVideoFrameRate(30)
                    // 12 * 1024 * 1024 is 12,582,912 bits per second of video; the audio below is
                    // 131,072 bits per second at 44,100 Hz.
                    setVideoEncodingBitRate(12 * 1024 * 1024)
                    if (hasAudio) {
                        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                        setAudioEncodingBitRate(128 * 1024)
                        setAudioSamplingRate(44100)
                    }
                    setOutputFile(outputPath)
                    prepare()
                    start()
                }

            // Created after prepare because MediaRecorder's input surface exists only from then
            // on; the display mirrors the screen into it at the even size computed above.
            virtualDisplay = mediaProjection?.createVirtualDisplay(
                "ScreenRecordingServiceVirtualDisplay",
                width,
                height,
                resources.displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder?.surface,
                null,
                null,
            )
        }
        Timber.d("ScreenRecordingService: recording started, path=$outputPath")
    }

    private fun startRecordingSafely(resultCode: Int, data: Intent) {
        if (recordingStarted) return
        try {
            startRecorder(resultCode, data)
            recordingStarted = true
        } catch (e: Exception) {
            Timber.e(e, "ScreenRecordingService: failed to start recording")
            // Stops the projection and releases the recorder that the failed start left behind.
            stopRecording()
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun stopRecording() {
        // Remember whether MediaRecorder was in use before it is released below
        val usedMediaRecorder = mediaRecorder != null
        var stopFailed = false
        try {
            // If using ScreenRecorder, let it clean up completely.
            screenRecorder?.stop()
            screenRecorder = null

            // Existing MediaRecorder & VirtualDisplay tear-down
            mediaRecorder?.run {
                // A failed stop is noted in stopFailed, and release still runs in finally so the
                // recorder is freed either way.
                try {
                    stop()
                } catch (e: Exception) {
                    stopFailed = true
                    Timber.e(e, "ScreenRecordingService: failed to stop MediaRecorder")
                } finally {
                    release()
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "ScreenRecordingService: error during stopRecording")
        } finally {
            // Cleared in finally so a later start or stop never sees a recorder that was already
            // released.
            mediaRecorder = null
        }
        // Release VirtualDisplay
        try {
            virtualDisplay?.release()
        } catch (e: Exception) {
            Timber.e(e, "ScreenRecordingService: error releasing VirtualDisplay")
        } finally {
            virtualDisplay = null
        }
        // Unregister callback and stop projection
        try {
            // The callback is unregistered before stop so stopping the projection here does not
            // run projectionCallback and re-enter this method.
            mediaProjection?.run {
                unregisterCallback(projectionCallback)
                stop()
            }
        } catch (e: Exception) {
            Timber.e(e, "ScreenRecordingService: error stopping MediaProjection")
        } finally {
            mediaProjection = null
        }

        // Notify completion if mediaRecorder was used
        if (usedMediaRecorder) {
            // If MediaRecorder.stop failed above, the file is not valid and the broadcast carries no
            // path.
            filePath?.let { path ->
                val intentBroadcast = Intent(ACTION_RECORDING_STOPPED)
                intentBroadcast.setPackage(packageName)
                if (!stopFailed) intentBroadcast.putExtra(EXTRA_FILE_PATH, path)
                sendBroadcast(intentBroadcast)
                Timber.d("ScreenRecordingService: broadcast sent ACTION_RECORDING_STOPPED path=$path")
            }
            filePath = null
        }
    }

    private fun buildNotification(): Notification {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so older versions build the notification
        // without creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Screen Recording",
                NotificationManager.IMPORTANCE_LOW,
            )
            notificationManager.createNotificationChannel(channel)
        }
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        // FLAG_IMMUTABLE meets the mutability flag that API 31 and later require; tapping the
        // notification opens the app's launch activity.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val builder: NotificationCompat.Builder =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle("正在录制屏幕")
            .setContentText("屏幕录制进行中")
            .setOngoing(true)
        builder.setContentIntent(pendingIntent)
        return builder.build()
    }

    companion object {
        const val ACTION_START = "com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.START"
        const val ACTION_STOP = "com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.STOP"

        /**
         * Extras read by handleStart; EXTRA_FILE_PATH also carries the output path in
         * ACTION_RECORDING_STOPPED broadcasts.
         */
        const val EXTRA_RESULT_CODE = "resultCode"
        const val EXTRA_RESULT_DATA = "resultData"
        const val EXTRA_FILE_PATH = "filePath"
        const val EXTRA_HAS_AUDIO = "hasAudio"
        const val EXTRA_DELAY_MS = "delayMs"

        /**
         * Sent with setPackage to this app only; MediaCapturePigeonImpl listens for it to answer a
         * waiting stop.
         */
        const val ACTION_RECORDING_STOPPED = "com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.RECORDING_STOPPED"

        private const val CHANNEL_ID = "screen_record_channel"
        private const val NOTIF_ID = 20993
    }
}
