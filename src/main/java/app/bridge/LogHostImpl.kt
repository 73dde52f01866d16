package app.bridge

import flutter.activity.plugin.ActivityTracker
import flutter.bridge.StoreMessages
import dorrerix.log.LogUploader
import logfile.LogWriter
import java.io.File

class LogHostImpl : ActivityTracker(), StoreMessages.LogHostApi {
    override fun logError(userId: String) {
        // Ignored while no activity is attached.
        this.getCurrentActivity()?.let {  LogUploader.setUserId(it, userId) }
    }

    override fun info(log: String) {
        LogWriter.instance.writeLog(log)
    }

    override fun logTagged(filePath: String, userId: String, businessType: String) {
        // upload
        this.getCurrentActivity()?.let {
            // Uploads only while an activity is attached. Otherwise the call is dropped without
            // notice.
            LogUploader.upload(it, File(filePath), userId, businessType)
        }
    }

}
