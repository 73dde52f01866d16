/*
 * Exports a local file to a location the user picks on the system document-creation screen, and
 * separately shares a file through an app chooser. saveFileToUri suspends the caller, stores its
 * continuation and the source path in this object's fields, and launches ACTION_CREATE_DOCUMENT
 * with request code 301. The hosting activity must forward its activity result to onFileResult,
 * which copies the file into the returned Uri and resumes the caller with true or false. The state
 * is a single pair of fields, so a second call before the result arrives overwrites the first
 * one's continuation and path.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

import logging.AppLogger
import provider.FileUriProvider

object ActivityFileExporter {
    private var pendingContinuation: CancellableContinuation<Boolean>? = null
    private var pendingFilePath = ""

    fun onFileResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // 301 matches the request code passed in saveFileToUri; any other result returns here and
        // leaves the pending state untouched.
        if (requestCode != 301) return // 检查请求码，确保是我们期望的回调

        try {
            if (resultCode != Activity.RESULT_OK) {
                pendingContinuation?.resume(false)
                return
            }

            val src = File(pendingFilePath)
            // A missing or zero-length source file resumes with false, and nothing is written to
            // the chosen Uri.
            if (!src.exists() || src.length() == 0L) {
                pendingContinuation?.resume(false)
                return
            }

            // Copies the source bytes into an output stream opened on the Uri the picker returned;
            // both streams are closed by use, even when copying throws.
            FileInputStream(src).use { fis ->
                activity.contentResolver.openOutputStream(data?.data!!)?.use { os ->
                    fis.copyTo(os)
                }
            }

            // Reached only after the copy finishes without an IOException.
            pendingContinuation?.resume(true)
        } catch (e: IOException) {
            AppLogger.error(e)
            pendingContinuation?.resume(false)
        } finally {
            // 清理和重置
            pendingFilePath = ""
        }
    }

    /**
     * 保存文件到Uri。
     *
     * @param activity 当前活动。
     * @param filePath 文件路径。
     * @return 是否保存成功。
     */
    suspend fun saveFileToUri(activity: Activity, filePath: String): Boolean = suspendCancellableCoroutine { continuation ->
        // 保存回调以便稍后处理
        setPendingContinuation(continuation)
        // The suggested document name is the last path segment, for example
        // "/data/files/report.pdf" gives "report.pdf".
        setPendingFilePath(filePath)

        // 启动文档创建Intent
        activity.startActivityForResult(
            Intent(Intent.ACTION_CREATE_DOCUMENT)
                .setType("*/*")
                .putExtra(Intent.EXTRA_TITLE, filePath.split("/").last()),
            301,
        )
    }

    fun shareFile(activity: Activity, filePath: String) {
        val file = File(filePath)
        AppLogger.debug("testccc   file:${file.path}")
        val extension = filePath.substringAfterLast(".")
        // The extension is the text after the last '.', so "a/b.mp3" gives "mp3"; an extension the
        // MIME map does not know gives "application/x-mp3"-style types.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/x-$extension"
        AppLogger.debug("testccc   mimeType:$mimeType")
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, FileUriProvider.getUriForFile(activity, file))
            type = mimeType
        }
        activity.startActivity(Intent.createChooser(sendIntent, "选择应用发送"))
    }

    /**
     * 设置待处理的Continuation。
     *
     * @param continuation 待设置的Continuation。
     */
    fun setPendingContinuation(continuation: CancellableContinuation<Boolean>?) {
        pendingContinuation = continuation
    }

    /**
     * 设置待处理的文件路径。
     *
     * @param path 文件路径。
     */
    fun setPendingFilePath(path: String) {
        pendingFilePath = path
    }
}
