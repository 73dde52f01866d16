package imageutil

import android.content.Context
import android.net.Uri
import java.io.File

object UriPathResolver {
    /**
     * The file path of a picked picture: a file uri's own path, or a copy of a content uri's data in
     * the cache; null for anything else or what can't be read.
     */
    fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        "file" -> uri.path
        "content" -> context.contentResolver.openInputStream(uri)?.use { input ->
            val file = File(context.cacheDir, "picked_${uri.lastPathSegment?.substringAfterLast('/')}")
            file.outputStream().use { input.copyTo(it) }
            file.path
        }
        else -> null
    }
}
