/*
 * Routes Flutter log calls: plain lines go to DorrerixLog's handler, while log uploads and
 * single-file uploads go through LogUploader, which needs an attached activity and is skipped
 * without one.
 */
package app.bridge

import flutter.activity.plugin.ActivityTracker
import flutter.bridge.LogMessages
import dorrerix.log.LogUploader
import dorrerix.log.DorrerixLog
import java.io.File

class LogHostImpl : ActivityTracker(), LogMessages.LogHostApi {
    override fun logError(userId: String) {
        this.currentActivity?.let {  LogUploader.uploadLogs(it, userId) }
    }

    override fun info(log: String) {
        DorrerixLog.sendToHandler(log)
    }

    override fun logTagged(filePath: String, userId: String, businessType: String) {
        // upload
        this.currentActivity?.let {
            LogUploader.upload(it, File(filePath), userId, businessType)
        }
    }

}
