/*
 * Forwards messages to android.util.Log at debug level (log, d, debug, logD), at info level (i,
 * info) or at error level (error, with the stack trace when given a Throwable).
 */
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

    fun d(msg: String) = log(msg)

    fun debug(msg: String) = log(msg)

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun info(msg: String) = i(msg)

    fun error(msg: String) {
        Log.e(TAG, msg)
    }

    fun error(e: Throwable) {
        Log.e(TAG, e.message, e)
    }
}

fun logD(msg: String) = AppLogger.log(msg)
