/*
 * Encrypts a log file in place and hands it to the upload SDK under a key built from the root
 * path, file name, user and current time. uploadLogs only posts a message, so the flush and these
 * uploads run on the log thread.
 */
package dorrerix.log

import android.content.Context
import androidx.annotation.WorkerThread
import app.util.UploadRequests
import app.util.showToast
import com.dorrerix.security.SecurityUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import prefs.PrefsManager
import dorrerix.log.UploadCallback
import app.uploadsdk.UploadManager

internal object LogUploader {
    @WorkerThread
    fun upload(context: Context, file: File, userId: String, businessType: String = "", i: Int = 0) {
        PrefsManager.refresh()
        if (file.extension in arrayOf("txt", "lysc")) {
            try {
                // The file's content is replaced by its encrypted bytes; on failure the user gets
                // a toast and nothing is uploaded.
                file.writeBytes(SecurityUtil.encrypt(file))
            } catch (e: Exception) {
                DorrerixLog.sendToHandler("encryptLog failed $userId, ${file.absolutePath}, ${e.message}")
                context.showToast("上传失败，请稍后重新尝试")
                return
            }
        }

        val request = UploadRequests.getRequest(file, 0, "") {
            setCategory("app_logs")
            val date = Date(System.currentTimeMillis())
            val time = SimpleDateFormat("HHmmss").format(date)
            val filename = "${file.nameWithoutExtension}"
            // For example, file X.txt at 14:03:09 gives root/X/userId/X140309.txt, with root taken
            // from PrefsManager.getRootPath.
            setObjectKey("${PrefsManager.getRootPath()}/${filename}/${userId}/${filename}${time}.${file.extension}")
            setContentType("application/octet-stream")
        }

        UploadManager.upload(request, object : UploadCallback {})
    }

    fun uploadLogs(context: Context, userId: String, i: Int = 0) {
        DorrerixLog.sendUploadMessage(userId, i)
    }
}
