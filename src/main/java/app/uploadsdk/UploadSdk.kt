/*
 * Runs one HTTP upload per call. UploadManager.upload builds a POST to the request's uri with the
 * file's metadata as query parameters. It streams the file body while reporting cumulative
 * progress, then enqueues the call on the shared client. The listener hears the outcome from
 * OkHttp's callback. Success needs a 2xx status and a JSON object under "data". Anything else
 * reaches onFail with the status and the raw body text. Each upload gets an id from a process-wide
 * counter, passed to onProgress and onFail.
 */
package app.uploadsdk

import android.net.Uri
import app.upload.UploadFile
import com.dorrerix.network.Network
import logging.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Where an uploaded file lives: url serves it back.
 */
class UploadResult(val uuid: String, val group: String, val fileName: String, val url: String)

/**
 * Hears one upload. progress runs from 0 to 1; code is the HTTP status, or -1 when no answer came.
 */
interface UploadListener {
    fun onProgress(uploadFile: UploadFile, uploadId: Int, progress: Double, bytesTransferred: Long) {}
    fun onSuccess(result: UploadResult) {}
    fun onFail(uuid: String, uploadId: Int, code: Int, reason: String) {}
}

/**
 * An upload of uploadFile to the upload endpoint uri, with the app's headers.
 */
class UploadRequest private constructor(val uri: Uri, val uploadFile: UploadFile, val privacy: Int, val headers: Map<String, String>) {
    class Builder(private val uri: Uri, private val uploadFile: UploadFile, private val privacy: Int) {
        private val headers = linkedMapOf<String, String>()

        /**
         * Setting the same name twice keeps the last value, and the linked map keeps insertion
         * order.
         */
        fun header(name: String, value: String) = apply { headers[name] = value }
        fun build() = UploadRequest(uri, uploadFile, privacy, headers)
    }
}

/**
 * The upload SDK: POSTs the file's bytes to the request's endpoint, the file's bizName, uuid,
 * group, name and privacy in the query, and reads the stored file's url from the answer's data.
 */
object UploadManager {
    /**
     * incrementAndGet starts the ids at 1, and being atomic it gives concurrent uploads distinct
     * ids.
     */
    private val ids = AtomicInteger()

    fun upload(request: UploadRequest, listener: UploadListener) {
        val file = request.uploadFile
        val uploadId = ids.incrementAndGet()
        // toHttpUrl throws IllegalArgumentException for a uri that is not http or https.
        // addQueryParameter percent-encodes each value and keeps any query already in the uri.
        val url = request.uri.toString().toHttpUrl().newBuilder()
            .addQueryParameter("bizName", file.bizName)
            .addQueryParameter("uuid", file.uuid)
            .addQueryParameter("group", file.group)
            .addQueryParameter("fileName", file.fileName)
            .addQueryParameter("privacy", request.privacy.toString())
            .build()
        val body = object : RequestBody() {
            override fun contentType() = file.mimeType.toMediaType()
            // File.length() is 0 for a missing file.
            override fun contentLength() = file.file.length()
            override fun writeTo(sink: BufferedSink) {
                var sent = 0L
                file.file.source().use { source ->
                    while (true) {
                        // Each read moves up to 8192 bytes from the file into the sink's buffer,
                        // and flush pushes them out before progress is reported. For a 20000-byte
                        // file, progress goes 8192, 16384, 20000, about 0.41, 0.82, then 1.0.
                        val read = source.read(sink.buffer, 8192)
                        if (read == -1L) break
                        sink.flush()
                        sent += read
                        // coerceAtLeast(1) keeps the division defined. An empty file hits -1 on
                        // the first read and reports no progress at all.
                        listener.onProgress(file, uploadId, sent.toDouble() / contentLength().coerceAtLeast(1), sent)
                    }
                }
            }
        }
        val builder = Request.Builder().url(url).post(body)
        request.headers.forEach { (name, value) -> builder.header(name, value) }
        Network.client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AppLogger.log("upload $uploadId failed: ${e.message}")
                // -1 marks that no HTTP answer came, and a null message becomes an empty reason.
                listener.onFail(file.uuid, uploadId, -1, e.message ?: "")
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.body?.string() ?: ""
                val data = try {
                    // A body that is not JSON lands in the catch, and optJSONObject gives null
                    // when "data" is missing or not an object. Both cases go to onFail below.
                    JSONObject(text).optJSONObject("data")
                } catch (e: Exception) {
                    null
                }
                // A 200 with {"data":{"url":"u"}} succeeds. A 200 whose JSON has no "data" object
                // still fails, reporting code 200 and the text.
                if (!response.isSuccessful || data == null) {
                    listener.onFail(file.uuid, uploadId, response.code, text)
                } else {
                    listener.onSuccess(UploadResult(file.uuid, file.group, file.fileName, data.getString("url")))
                }
            }
        })
    }
}
