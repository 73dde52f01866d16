/*
 * Every override narrows privacy to Int and hands a suspend upload to answer(). answer() runs it
 * in a coroutine on the main-thread scope. A thrown exception goes to result.error. A returned
 * UploadResult goes to result.success as a map keyed uuid, group, fileName and url.
 * uploadWithProgress also relays each progress value to Dart through flutterApi, keyed by the
 * call's uuid.
 */
package app.upload

import app.uploadapi.UploadHandlerApi
import app.uploadsdk.UploadResult
import flutter.activity.plugin.ActivityTracker
import io.flutter.plugin.common.BinaryMessenger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Host side of UploadHandlerApi: each call uploads one file through the upload SDK and answers
 * with where the file now lives, or with the failure. Answers and progress reach Dart on the main
 * thread.
 */
class UploadHandler(binaryMessenger: BinaryMessenger) : ActivityTracker(), UploadHandlerApi {
    private val flutterApi = UploadHandlerApi.UploadFlutterApi(binaryMessenger)
    /**
     * MainScope runs launched work on the main thread under a SupervisorJob, so one failed upload
     * does not cancel the others.
     */
    private val scope = MainScope()

    /**
     * privacy arrives as Long from the channel, and toInt keeps only its low 32 bits, so 1L
     * becomes 1.
     */
    override fun uploadMimeFile(filePath: String, uuid: String, group: String, bizName: String, privacy: Long, result: UploadHandlerApi.Result) =
        answer(result) { uploadMimeSuspend(filePath, uuid, group, bizName, privacy.toInt()) }

    override fun uploadRawFile(filePath: String, uuid: String, group: String, bizName: String, privacy: Long, result: UploadHandlerApi.Result) =
        answer(result) { uploadRawSuspend(filePath, uuid, group, bizName, privacy.toInt()) }

    override fun uploadPdfFile(filePath: String, uuid: String, group: String, bizName: String, privacy: Long, result: UploadHandlerApi.Result) =
        answer(result) { uploadPdfSuspend(filePath, uuid, group, bizName, privacy.toInt()) }

    override fun uploadWithProgress(filePath: String, uuid: String, group: String, bizName: String, privacy: Long, result: UploadHandlerApi.Result) =
        answer(result) {
            uploadProgressSuspend(filePath, uuid, group, bizName, privacy.toInt(),
                onProgress = { progress -> scope.launch(Dispatchers.Main) { flutterApi.onProgress(uuid, progress) {} } },
                onFail = {})
        }

    private fun answer(result: UploadHandlerApi.Result, upload: suspend () -> UploadResult) {
        scope.launch {
            val uploaded = try {
                upload()
            } catch (e: Exception) {
                result.error(e)
                // Leaving here keeps success from also running after error.
                return@launch
            }
            result.success(mapOf("uuid" to uploaded.uuid, "group" to uploaded.group, "fileName" to uploaded.fileName, "url" to uploaded.url))
        }
    }
}
