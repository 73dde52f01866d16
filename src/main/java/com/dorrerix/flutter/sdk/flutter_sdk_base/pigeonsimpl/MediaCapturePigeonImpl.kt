/*
 * Handles screen capture requests from the Flutter side. A start first needs an attached activity.
 * If audio is wanted and RECORD_AUDIO is not granted, the start is parked in pendingRequest while
 * the permission is asked for, and it resumes in onRequestPermissionsResult. Starts go to
 * ScreenCaptureManager with a delay of at least 100 ms. A stop registers stopReceiver, sends
 * ACTION_STOP to ScreenRecordingService and calls ScreenCaptureManager.stopCapture. The caller
 * hears back only when ACTION_RECORDING_STOPPED arrives. The attach and detach callbacks keep the
 * binding, the permission listener and a lifecycle observer in step, and that observer stops
 * recording whenever the activity stops.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeonsimpl

import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import base.BasePigeonImpl

import capture.ScreenCaptureManager

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.PluginRegistry

import timber.log.Timber

import pigeons.MediaCapturePigeon

/**
 * 媒体采集（音频、屏幕录制）在 Android 端的实现，调用系统 MediaProjection 等能力。
 * 屏幕录制需要采集音频时会先检查 RECORD_AUDIO 权限，未授权则通过 requestPermissions 申请并在结果回调中继续启动。
 * 通过 ActivityPluginBinding 获取 Activity 并转发权限回调。
 */
class MediaCapturePigeonImpl : BasePigeonImpl(), MediaCapturePigeon.MediaCaptureHostApi, DefaultLifecycleObserver, PluginRegistry.RequestPermissionsResultListener {

    /**
     * Set in onAttachedToActivity and onReattachedToActivityForConfigChanges and cleared in both
     * detach callbacks; its other use is removing the permission listener on detach.
     */
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * Only one start can wait for permission at a time. A newer waiting start replaces the stored
     * one, which is answered with an error.
     */
    private var pendingRequest: StartRequest? = null
    /**
     * Checked in onRequestPermissionsResult so results of permission requests made with other
     * codes are passed on with false.
     */
    private val permissionRequestCode = 39186

    /**
     * Caller of the stop in progress, answered and cleared by stopReceiver; stays null when nobody
     * waits, as with a stop coming from onStop.
     */
    private var stopResult: MediaCapturePigeon.StringResult? = null

    private val stopReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
            if (intent?.action == com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.ACTION_RECORDING_STOPPED) {
                val path = intent?.getStringExtra(com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.EXTRA_FILE_PATH)
                Timber.d("MediaCapturePigeonImpl: received ACTION_RECORDING_STOPPED path=$path")
                try {
                    // The receiver removes itself after the first matching broadcast. Each
                    // registration in stopRecording therefore hears at most one broadcast.
                    context?.unregisterReceiver(this)
                } catch (e: Exception) {
                    Timber.w(e, "MediaCapturePigeonImpl: failed to unregister receiver")
                }
                // A broadcast without a path extra is answered with an empty string rather than an
                // error, for example when the service's MediaRecorder stop failed and it left the
                // path out.
                stopResult?.success(path ?: "")
                stopResult = null
            }
        }
    }

    /** 权限等待时暂存的屏幕录制参数，权限通过后用于 doStartScreenCapture */
    private data class StartRequest(
        val hasAudio: Boolean,
        val filePath: String,
        val delay: Long,
        val result: MediaCapturePigeon.VoidResult,
    )

    /**
     * result is answered here only when no activity is found; otherwise it is handed on, either to
     * pendingRequest or to doStartScreenCapture.
     */
    override fun startScreenCapture(hasAudio: Boolean, filePath: String, delay: Long, result: MediaCapturePigeon.VoidResult) {
        Timber.d("MediaCapturePigeonImpl.startScreenCapture hasAudio=%s filePath=%s", hasAudio, filePath)
        val activity = currentActivity()
        if (activity == null) {
            Timber.i("MediaCapturePigeonImpl.startScreenCapture called but activity is null")
            result.error(
                IllegalStateException("Activity is null, cannot start screen capture")
            )
            return
        }

        // 需要采集音频且未授予录音权限时，先申请权限，在 onRequestPermissionsResult 中再启动
        if (hasAudio && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            pendingRequest?.result?.error(IllegalStateException("Replaced by a newer start"))
            pendingRequest = StartRequest(hasAudio, filePath, delay, result)
            // The answer reaches onRequestPermissionsResult only while this object is registered
            // as a listener on the binding, which the attach callbacks do.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(android.Manifest.permission.RECORD_AUDIO),
                permissionRequestCode,
            )
            return
        }

        // 直接调用封装的 ScreenCaptureManager 启动
        doStartScreenCapture(hasAudio, filePath, delay, result)
    }

    /**
     * 实际发起录屏请求，延迟至少 100ms，交由 ScreenCaptureManager 启动。
     */
    private fun doStartScreenCapture(hasAudio: Boolean, filePath: String, delay: Long, result: MediaCapturePigeon.VoidResult) {
        // Looked up again because this can run later, after the permission dialog, when the
        // activity may have changed or be gone.
        val activity = currentActivity()
        if (activity == null) {
            result.error(
                IllegalStateException("Activity is null")
            )
            return
        }
        val minDelay = 100L
        // Example: a delay of 30 becomes 100 while 250 stays 250; ScreenRecordingService floors
        // its EXTRA_DELAY_MS at 100 as well.
        val delayMs = if (delay < minDelay) minDelay else delay
        // Only the first callback answers result; the second just logs, since stopped paths reach
        // callers through stopScreenCapture and the broadcast.
        ScreenCaptureManager.startCapture(
            activity,
            hasAudio,
            filePath,
            delayMs,
            { success: Boolean, error: Throwable? ->
                if (success) {
                    result.success()
                } else {
                    result.error(
                        error ?: IllegalStateException("Failed to start screen capture"),
                    )
                }
            },
            { path: String ->
                Timber.d("MediaCapturePigeonImpl.onStopped path=%s", path)
            },
        )
    }

    override fun stopScreenCapture(result: MediaCapturePigeon.StringResult) {
        Timber.d("MediaCapturePigeonImpl.stopScreenCapture")
        // 使用 ScreenRecordingService 的统一停止逻辑
        stopRecording(result)
    }

    /**
     * 停止录制并注册广播接收器等待服务发回实际录制文件路径。
     * 如果调用方提供结果回调，则在收到 ACTION_RECORDING_STOPPED 时返回路径；否则仅发送停止指令。
     */
    private fun stopRecording(result: MediaCapturePigeon.StringResult?) {
        // Without an attached activity, the method answers "" and returns before registering the
        // receiver or sending the stop intent.
        val activity = attachedActivity() ?: run {
            result?.success("")
            return
        }
        if (result != null) {
            // 注册广播接收器以等待服务返回实际路径
            // A caller still waiting from an earlier stop hears the same path.
            val earlier = stopResult
            stopResult = if (earlier == null) result else MediaCapturePigeon.StringResult { earlier.success(it); result.success(it) }
            // The receiver is registered before the stop intent is sent below, so a broadcast the
            // service sends right away is not missed.
            val intentFilter = android.content.IntentFilter(com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.ACTION_RECORDING_STOPPED)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // On API 33+ the receiver is registered as not exported. The service addresses
                // this broadcast to its own package with setPackage. It is registered on the
                // application, so an activity destroyed before the broadcast is not held.
                activity.applicationContext.registerReceiver(stopReceiver, intentFilter, android.content.Context.RECEIVER_NOT_EXPORTED)
            } else {
                activity.applicationContext.registerReceiver(stopReceiver, intentFilter)
            }
        }

        // Sent even when result is null, which is how onStop ends a recording without waiting for
        // its path.
        val intent = android.content.Intent(activity, com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService::class.java).apply {
            action = com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.ACTION_STOP
        }
        activity.startService(intent)
        ScreenCaptureManager.stopCapture()
    }

    override fun startAudioCapture(filePath: String, delay: Long, result: MediaCapturePigeon.VoidResult) {
        Timber.d("MediaCapturePigeonImpl.startAudioCapture filePath=%s", filePath)
        /// todo: 实现录音
        result.success()
    }

    override fun stopAudioCapture(result: MediaCapturePigeon.StringResult) {
        Timber.d("MediaCapturePigeonImpl.stopAudioCapture")
        /// todo: 实现停止录音
        result.success("")
    }

    /**
     * Adds this object as lifecycle observer, only if the activity is a LifecycleOwner, and as
     * permission listener; both detach callbacks undo these before clearing activityBinding.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        activityBinding = binding
        (binding.activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
        binding.addRequestPermissionsResultListener(this)
    }

    /**
     * Unregistering happens before activityBinding is cleared and before super, so the listener is
     * removed from the same binding it was added to.
     */
    override fun onDetachedFromActivity() {
        (currentActivity() as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        super.onDetachedFromActivity()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        (currentActivity() as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        super.onDetachedFromActivityForConfigChanges()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        super.onReattachedToActivityForConfigChanges(binding)
        activityBinding = binding
        (binding.activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
        binding.addRequestPermissionsResultListener(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        // Returning false leaves results with other request codes, or ones arriving when no start
        // is waiting, to other listeners on the binding.
        if (requestCode != permissionRequestCode) return false
        val pending = pendingRequest ?: return false
        pendingRequest = null
        // An empty grantResults array, as when the request is interrupted, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doStartScreenCapture(pending.hasAudio, pending.filePath, pending.delay, pending.result)
        } else {
            pending.result.error(IllegalStateException("User denied audio permission"))
        }
        return true
    }

    /**
     * Because of this observer, the activity reaching the stopped state ends any recording; with a
     * null result no receiver is registered and nobody waits for the path.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Timber.d("MediaCapturePigeonImpl.onStop: stopping screen capture as app goes to background")
        this.stopRecording(null)
    }

}
