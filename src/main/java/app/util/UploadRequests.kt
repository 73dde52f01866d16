package app.util

import app.upload.UploadFile
import app.upload.buildRequest
import app.uploadsdk.UploadRequest
import java.io.File

/**
 * Builds an upload of a file for the upload SDK from the fields a caller sets.
 */
object UploadRequests {
    class Fields internal constructor() {
        internal var category = ""
        internal var objectKey = ""
        internal var contentType = "application/octet-stream"

        fun setCategory(category: String) {
            this.category = category
        }

        /** The name the file is stored under. */
        fun setObjectKey(objectKey: String) {
            this.objectKey = objectKey
        }

        fun setContentType(contentType: String) {
            this.contentType = contentType
        }
    }

    /** An empty uuid lets the SDK make one. */
    fun getRequest(file: File, privacy: Int, uuid: String, block: Fields.() -> Unit): UploadRequest {
        val fields = Fields().apply(block)
        val builder = UploadFile.Builder.createFile(file, fields.category)
            .fileName(fields.objectKey.ifEmpty { file.name })
            .mimeType(fields.contentType)
        if (uuid.isNotEmpty()) builder.uuid(uuid)
        return buildRequest(builder.build(), privacy)
    }
}
