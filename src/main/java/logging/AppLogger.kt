package logging

import android.util.Log

/**
 * The app's debug log, under one tag.
 */
object AppLogger {
    private const val TAG = "AppLogger"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
