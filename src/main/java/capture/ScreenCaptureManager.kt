package capture

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.projection.MediaProjectionManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService

/**
 * Starts a screen recording: asks the user for the screen capture, then hands the grant to
 * ScreenRecordingService, which records into the file and broadcasts its path when it stops.
 */
object ScreenCaptureManager {
    /** Within the 16 bits an activity's request code may use. */
    private const val REQUEST_SCREEN_CAPTURE = 0x5C01
    private var pending: ((Int, Intent?) -> Unit)? = null
    private var stoppedReceiver: BroadcastReceiver? = null
    private var receiverContext: Context? = null

    /**
     * onResult hears whether the recording could start (the user may refuse); onStopped hears
     * the recorded file's path once the service has stopped. The user's answer reaches
     * onActivityResult, which the plugin host passes every activity result to.
     */
    fun startCapture(
        activity: Activity,
        hasAudio: Boolean,
        filePath: String,
        delayMs: Long,
        onResult: (Boolean, Throwable?) -> Unit,
        onStopped: (String) -> Unit
    ) {
        val manager = activity.getSystemService(MediaProjectionManager::class.java)
        pending = { resultCode, data ->
            if (resultCode != Activity.RESULT_OK || data == null) {
                onResult(false, SecurityException("Screen capture was not allowed"))
            } else {
                listenForStop(activity.applicationContext, onStopped)
                val start = Intent(activity, ScreenRecordingService::class.java)
                    .setAction(ScreenRecordingService.ACTION_START)
                    .putExtra(ScreenRecordingService.EXTRA_RESULT_CODE, resultCode)
                    .putExtra(ScreenRecordingService.EXTRA_RESULT_DATA, data)
                    .putExtra(ScreenRecordingService.EXTRA_FILE_PATH, filePath)
                    .putExtra(ScreenRecordingService.EXTRA_HAS_AUDIO, hasAudio)
                    .putExtra(ScreenRecordingService.EXTRA_DELAY_MS, delayMs)
                ContextCompat.startForegroundService(activity, start)
                onResult(true, null)
            }
        }
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE)
    }

    /** Takes the user's answer to the screen capture request; false for other results. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_SCREEN_CAPTURE) return false
        val answer = pending ?: return false
        pending = null
        answer(resultCode, data)
        return true
    }

    private fun listenForStop(context: Context, onStopped: (String) -> Unit) {
        stopCapture()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                stopCapture()
                onStopped(intent.getStringExtra(ScreenRecordingService.EXTRA_FILE_PATH) ?: "")
            }
        }
        val filter = IntentFilter(ScreenRecordingService.ACTION_RECORDING_STOPPED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        stoppedReceiver = receiver
        receiverContext = context
    }

    /** Forgets the recording that is waiting to stop; the service is stopped by its own intent. */
    fun stopCapture() {
        stoppedReceiver?.let { receiverContext?.unregisterReceiver(it) }
        stoppedReceiver = null
        receiverContext = null
    }
}
