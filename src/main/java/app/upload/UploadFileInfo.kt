package app.upload

import java.io.File
import java.util.UUID

/**
 * One file to upload: which file, the business it belongs to (bizName), its id (uuid) and group,
 * and the name and MIME type it is stored under.
 */
class UploadFile private constructor(
    val file: File,
    val bizName: String,
    var uuid: String,
    var group: String,
    val fileName: String,
    val mimeType: String
) {
    class Builder private constructor(private val file: File, private val bizName: String) {
        private var uuid = UUID.randomUUID().toString()
        private var group = ""
        private var fileName = file.name
        private var mimeType = "application/octet-stream"

        fun uuid(uuid: String) = apply { this.uuid = uuid }
        fun group(group: String) = apply { this.group = group }
        fun fileName(fileName: String) = apply { this.fileName = fileName }
        fun mimeType(mimeType: String) = apply { this.mimeType = mimeType }
        fun build() = UploadFile(file, bizName, uuid, group, fileName, mimeType)

        /**
         * The SDK sends every file whole, in one request, so the kinds differ only in the type
         * their callers give them; chunked files of chunk size 0 are sent whole.
         */
        companion object {
            fun createFile(file: File, bizName: String) = Builder(file, bizName)
            fun createChunked(file: File, bizName: String, chunkSize: Int, chunkCount: Int) = Builder(file, bizName)
            fun createPdf(file: File, bizName: String) = Builder(file, bizName)
            fun createProgress(file: File, bizName: String) = Builder(file, bizName)
        }
    }
}
