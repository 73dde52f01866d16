/*
 * Deflates a byte range at maximum compression and appends it to a file behind a fixed header, so
 * repeated flushes leave a sequence of header-plus-stream segments. Compression failures are
 * reported through DorrerixLog and cause nothing to be written.
 */
package dorrerix.log

import androidx.annotation.WorkerThread
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.Deflater

internal object LogArchiver {
    private const val COMPRESS_BUFFER_SIZE = 2048

    // 缓存header字节数组，避免重复转换
    private val headerBytes by lazy { "header".toByteArray(Charsets.UTF_8) }

    @WorkerThread
    fun appendToFile(input: ByteArray, length: Int, targetFile: File) {
        val compressedInput = compress(input, length) ?: return
        // Opens in append mode; the header is written only when compression succeeded.
        targetFile.openOutputStream(true).use {
            // 写入文件头
            it.write(getHeader())
            // 写入压缩的日志
            it.write(compressedInput)
        }
    }

    @WorkerThread
    private fun compress(input: ByteArray, length: Int): ByteArray? {
        val out = ByteArrayOutputStream()
        val compressor = Deflater(Deflater.BEST_COMPRESSION)
        return try {
            compressor.setInput(input, 0, length)
            compressor.finish()
            val buf = ByteArray(COMPRESS_BUFFER_SIZE)
            while (!compressor.finished()) {
                val count = compressor.deflate(buf)
                out.write(buf, 0, count)
            }
            out.toByteArray()
        } catch (e: Exception) {
            DorrerixLog.sendToHandler("compress error ${e.message}")
            null
        } finally {
            compressor.end()
        }
    }

    internal fun getHeader(): ByteArray = headerBytes
}
