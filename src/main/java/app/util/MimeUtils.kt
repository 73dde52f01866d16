package app.util

import android.webkit.MimeTypeMap

object MimeUtils {
    /**
     * The MIME type of the path's extension, or application/octet-stream when it has none known.
     */
    fun getMimeType(path: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substringAfterLast('.').lowercase()) ?: "application/octet-stream"
}
