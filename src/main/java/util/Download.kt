package util

import com.dorrerix.network.NetworkException
import com.dorrerix.network.call.GetNetworkCall
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Downloads url (a full URL, or a path on the app's server) into a new temporary file and
 * returns it. A failed request or an HTTP error status throws NetworkException.
 */
suspend fun downloadFile(url: String): File = suspendCancellableCoroutine { continuation ->
    val call = GetNetworkCall(url, emptyMap()).createCall()
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(NetworkException(e.message ?: ""))
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                if (!it.isSuccessful) {
                    continuation.resumeWithException(NetworkException("HTTP ${it.code} ${call.request().url}"))
                    return
                }
                try {
                    val file = File.createTempFile("download", null)
                    file.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
                    continuation.resume(file)
                } catch (e: IOException) {
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }
            }
        }
    })
    continuation.invokeOnCancellation { call.cancel() }
}
