/*
 * Wraps UploadManager behind functions that accept either a path string or a File. Each function
 * builds an upload descriptor with a MIME type and optional uuid and group, then adds URL and
 * headers from stored preferences through buildRequest. The callback-style functions forward the
 * manager's success and failure, and only uploadWithProgress forwards progress as well. The
 * suspend variants wrap those callbacks in a cancellable coroutine that resumes with the
 * UploadResult or throws a RuntimeException carrying the failure details. The descriptor builders
 * differ by kind: plain file, chunked, PDF and progress.
 */
package app.upload

import android.net.Uri
import logging.AppLogger
import prefs.PrefsManager
import app.uploadsdk.UploadManager
import app.upload.UploadFile
import app.uploadsdk.UploadListener
import app.uploadsdk.UploadRequest
import app.uploadsdk.UploadResult
import app.util.MimeUtils
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Uploads go to the sign endpoint of the base-URL setting's server. Unset preferences
 * become "" in the headers. Example: app "piano", channel "store" and version "1.2" give
 * qz-package "piano_android:store:1.2".
 */
fun buildRequest(uploadFile: UploadFile, privacy: Int): UploadRequest {
    val clientId = PrefsManager.getString("key_device_id", "")
    val version = PrefsManager.getString("key_version", "")
    val channel = PrefsManager.getString("key_channel", "")
    val appName = PrefsManager.appName()
    // One server here, the base-URL setting's, serves uploads in test and production alike.
    val url = PrefsManager.getBaseUrl() + "/oss/sign/once"
    // The other headers follow the same pattern. Device id "d1" and app "piano" give qz-client
    // "d1_piano_android", and token, language and time zone pass through as read.
    return UploadRequest.Builder(Uri.parse(url), uploadFile, privacy)
        .header("qz-token", PrefsManager.token())
        .header("qz-package", "${appName}_android:${channel}:${version}")
        .header("qz-client", "${clientId}_${appName}_android")
        .header("qz-lang", PrefsManager.getString("key_language", ""))
        .header("qz-tz", PrefsManager.getString("key_time_zone", ""))
        .build()
}

/**
 * Resumes with the result on success. On failure it throws a RuntimeException with a message such
 * as "uploadId:u1, code:500, reason:timeout", where the first value is whatever onFailure
 * received.
 */
suspend fun uploadMimeSuspend(
    file: Any,
    uuid: String,
    group: String,
    bizName: String,
    privacy: Int
): UploadResult = suspendCancellableCoroutine { cont ->
    uploadMimeFile(file, uuid, group, bizName, privacy,
        onSuccess = { cont.resume(it) },
        onFailure = { uploadId, code, reason ->
            cont.resumeWithException(
                RuntimeException(
                    "uploadId:$uploadId, code:$code, reason:$reason"
                )
            )
        })
}

/**
 * Same coroutine bridge as uploadMimeSuspend, but over uploadPdfFile, so the file is always sent
 * as application/pdf.
 */
suspend fun uploadPdfSuspend(
    file: Any,
    uuid: String,
    group: String,
    bizName: String,
    privacy: Int
): UploadResult = suspendCancellableCoroutine { cont ->
    uploadPdfFile(file, uuid, group, bizName, privacy,
        onSuccess = { cont.resume(it) },
        onFailure = { uploadId, code, reason ->
            cont.resumeWithException(
                RuntimeException(
                    "uploadId:$uploadId, code:$code, reason:$reason"
                )
            )
        })
}

/**
 * Progress values go to onProgress and failures to onFail. A failure then resumes with a
 * RuntimeException naming the file's uuid.
 */
suspend fun uploadProgressSuspend(
    file: Any,
    uuid: String,
    group: String,
    bizName: String,
    privacy: Int,
    onProgress: (Double) -> Unit,
    onFail: (String) -> Unit
): UploadResult = suspendCancellableCoroutine { cont ->
    uploadWithProgress(file, uuid, group, bizName, privacy,
        onProgress = onProgress,
        onFail = {
            onFail(it)
            cont.resumeWithException(RuntimeException("upload of $it failed"))
        },
        onSuccess = { cont.resume(it) })
}

/**
 * Only a json extension gets application/json, and everything else is sent as
 * application/octet-stream. Progress is never reported to the caller.
 */
fun uploadMimeFile(
    file: Any,
    uuid: String,
    group: String,
    bizName: String,
    privacy: Int,
    onSuccess: (UploadResult) -> Unit,
    onFailure: (String, Int, String) -> Unit
) {
    // A String is treated as a path. Any value that is neither a String nor a File throws
    // ClassCastException here, before anything is uploaded.
    val javaFile = if (file is String) File(file) else file as File
    AppLogger.d("testccc   file:" + javaFile.path)
    // With no dot, the whole path comes back. "/a/b.json" yields "json", while "/a/data" yields
    // "/a/data" and falls to octet-stream. The match is case-sensitive, so "B.JSON" also falls to
    // octet-stream.
    val ext = javaFile.path.substringAfterLast(".")
    val mimeType = if (ext == "json") {
        "application/json"
    } else {
        "application/octet-stream"
    }
    AppLogger.d("testccc   mimeType:" + mimeType)
    // uuid and group are applied as given, even when empty, whereas uploadRawFile skips empty
    // ones.
    val uploadFile = UploadFile.Builder.createFile(javaFile, bizName)
        .uuid(uuid)
        .group(group)
        .fileName(javaFile.name)
        .mimeType(mimeType)
        .build()

    AppLogger.i("\u4e0a\u4f20\u6587\u4ef6SDK ======== \u5f00\u59cb\u4e0a\u4f20")
    // URL and headers are read from preferences on every call, so they reflect the settings at
    // send time.
    val uploadRequest = buildRequest(uploadFile, privacy)
    UploadManager.upload(uploadRequest, object : UploadListener {
        // Progress is ignored, so callers learn only of completion or failure.
        override fun onProgress(uploadFile: UploadFile, uploadId: Int, progress: Double, bytesTransferred: Long) {
        }

        override fun onSuccess(result: UploadResult) {
            onSuccess.invoke(result)
        }

        // The listener's uuid, not the numeric upload id, reaches onFailure as its first argument.
        override fun onFail(uuid: String, uploadId: Int, code: Int, reason: String) {
            onFailure(uuid, code, reason)
        }
    })
}

// 上传文件（自动检测 mime）
suspend fun uploadDefaultSuspend(
    file: Any,
    bizName: String
): UploadResult = suspendCancellableCoroutine { cont ->
    uploadRawFile(
        file,
        "",
        "",
        bizName,
        onSuccess = { cont.resume(it) },
        onFailure = { uploadId, code, reason ->
            cont.resumeWithException(RuntimeException("uploadId:$uploadId, code:$code, reason:$reason"))
        }
    )
}

/**
 * Same bridge over uploadRawFile, with an explicit privacy. uploadDefaultSuspend instead passes an
 * empty uuid and group and relies on the privacy default of 1.
 */
suspend fun uploadRawSuspend(
    file: Any,
    uuid: String,
    group: String,
    bizName: String,
    privacy: Int
): UploadResult = suspendCancellableCoroutine { cont ->
    uploadRawFile(
        file,
        uuid,
        group,
        bizName,
        privacy,
        onSuccess = { cont.resume(it) },
        onFailure = { uploadId, code, reason ->
            cont.resumeWithException(
                RuntimeException(
                    "uploadId:$uploadId, code:$code, reason:$reason"
                )
            )
        })
}

/**
 * Sends the file through the chunked builder, with a MIME type looked up from the path. Privacy
 * defaults to 1 when omitted.
 */
fun uploadRawFile(
    file: Any,
    uuid: String,
    group: String,
    bizName: String,
    privacy: Int = 1,
    onSuccess: (UploadResult) -> Unit,
    onFailure: (String, Int, String) -> Unit
) {
    val javaFile = if (file is String) File(file) else file as File
    val uploadFile = UploadFile.Builder.createChunked(javaFile, bizName, 0, 0)
        .fileName(javaFile.name)
        .mimeType(MimeUtils.getMimeType(javaFile.path))
        .build()
    // An empty uuid or group leaves the descriptor's built value in place. Only non-empty ones
    // overwrite it, and only after build.
    if (uuid.isNotEmpty()) {
        uploadFile.uuid = uuid
    }
    if (group.isNotEmpty()) {
        uploadFile.group = group
    }
    val uploadRequest = buildRequest(uploadFile, privacy)
    UploadManager.upload(uploadRequest, object : UploadListener {
        override fun onProgress(uploadFile: UploadFile, uploadId: Int, progress: Double, bytesTransferred: Long) {
        }

        override fun onSuccess(result: UploadResult) {
            onSuccess.invoke(result)
        }

        override fun onFail(uuid: String, uploadId: Int, code: Int, reason: String) {
            onFailure(uuid, code, reason)
        }
    })
}

/**
 * Always labels the file application/pdf, whatever its extension, and applies uuid and group as
 * given.
 */
fun uploadPdfFile(
    file: Any,
    uuid: String,
    group: String,
    bizName: String,
    privacy: Int,
    onSuccess: (UploadResult) -> Unit,
    onFailure: (String, Int, String) -> Unit
) {
    val javaFile = if (file is String) File(file) else file as File
    val uploadFile = UploadFile.Builder.createPdf(javaFile, bizName)
        .uuid(uuid)
        .group(group)
        .fileName(javaFile.name)
        .mimeType("application/pdf")
        .build()
    AppLogger.i("\u4e0a\u4f20\u6587\u4ef6SDK ======== \u5f00\u59cb\u4e0a\u4f20")
    val uploadRequest = buildRequest(uploadFile, privacy)
    UploadManager.upload(uploadRequest, object : UploadListener {
        override fun onProgress(uploadFile: UploadFile, uploadId: Int, progress: Double, bytesTransferred: Long) {
        }

        override fun onSuccess(result: UploadResult) {
            onSuccess.invoke(result)
        }

        override fun onFail(uuid: String, uploadId: Int, code: Int, reason: String) {
            onFailure(uuid, code, reason)
        }
    })
}

/**
 * Forwards every progress value from the manager. On failure it passes only the uuid and drops
 * code and reason.
 */
fun uploadWithProgress(
    file: Any,
    uuid: String,
    group: String,
    bizName: String,
    privacy: Int,
    onProgress: (Double) -> Unit,
    onFail: (String) -> Unit,
    onSuccess: (UploadResult) -> Unit
) {
    val javaFile = if (file is String) File(file) else file as File
    val uploadFile = UploadFile.Builder.createProgress(javaFile, bizName)
        .uuid(uuid)
        .group(group)
        .fileName(javaFile.name)
        .mimeType(MimeUtils.getMimeType(javaFile.path))
        .build()
    AppLogger.i("\u4e0a\u4f20\u6587\u4ef6SDK ======== \u5f00\u59cb\u4e0a\u4f20")
    val uploadRequest = buildRequest(uploadFile, privacy)
    UploadManager.upload(uploadRequest, object : UploadListener {
        override fun onProgress(uploadFile: UploadFile, uploadId: Int, progress: Double, bytesTransferred: Long) {
            onProgress.invoke(progress)
        }

        override fun onSuccess(result: UploadResult) {
            onSuccess.invoke(result)
        }

        override fun onFail(uuid: String, uploadId: Int, code: Int, reason: String) {
            onFail.invoke(uuid)
        }
    })
}
