/*
 * Buffers timestamped log lines in a memory-mapped cache file and moves them, deflated, into
 * per-day files under the app's files directory. Lines and upload requests arrive as handler
 * messages on a dedicated looper thread. While a flush runs or no buffer exists, lines wait in a
 * memory list. A flush is triggered by low buffer space or by an upload message, and afterwards
 * the cache is deleted and remapped from zero. init must run on the main process before messages
 * are handled.
 */
package dorrerix.log

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.WorkerThread
import app.util.ProcessNameReader
import app.util.formatDate
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import kotlin.concurrent.thread
import logging.AppLogger

@SuppressLint("StaticFieldLeak")
internal object DorrerixLog {
    private var handler: Handler? = null

    private var initialized = false

    /**
     * Lazy so that it reads context only after init assigns it; earlier access throws for the
     * unset lateinit.
     */
    private val logDir: File by lazy { File(context.filesDir, "xihanglog") }

    private var cacheFile: File? = null

    private var cacheBuffer: MappedByteBuffer? = null
    private var cacheAccessFile: RandomAccessFile? = null

    /**
     * Holds lines written while flushing or while cacheBuffer is null; they are drained into the
     * buffer at init and at the start of each flush.
     */
    private val memoryCache = mutableListOf<String>()

    /**
     * While true, write sends lines to memoryCache instead of the buffer that is being read and
     * replaced.
     */
    private var flushing = false

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    @SuppressLint("StaticFieldLeak")
    private lateinit var context: Context

    fun resetCache() {
        cacheAccessFile?.close()
        cacheAccessFile = null
        cacheBuffer = null
        (File(logDir, "cache.txt")).delete()
        cacheFile = File(logDir, "cache.txt")
    }

    fun init(application: Application) {
        initialized = true
        // Throwing here leaves context unset and starts no log thread.
        if (!ProcessNameReader.isMainProcess(application)) throw RuntimeException("DorrerixLog 必须在主进程初始化")
        context = application
        initLogFile()
        startLogThread()
    }

    private fun initLogFile() {
        AppLogger.log("DorrerixLogTag init log")
        if (!logDir.exists()) logDir.mkdir()
        cacheFile = File(logDir, "cache.txt")
        if (!cacheFile!!.exists()) cacheFile!!.createNewFile()
        // 缓存文件中第一个0字节的位置即已写入内容的末尾
        val position = cacheFile!!.readBytes().indexOf(0).coerceAtLeast(0)
        AppLogger.log("DorrerixLogTag init log position: $position")
        // Mapping from the end of existing content makes new lines append: position 1000 maps
        // offsets 1000 to 153599. With no zero byte, indexOf gives -1 and mapping starts at 0.
        mapCacheBuffer(position)
        flushMemoryToCache()
        processOldLogs()
    }

    private fun mapCacheBuffer(position: Int) {
        cacheFile = File(logDir, "cache.txt")
        cacheAccessFile = RandomAccessFile(cacheFile!!, "rw")
        val channel = cacheAccessFile!!.channel
        // A READ_WRITE mapping past the end of the file enlarges the file to 153600 bytes.
        cacheBuffer = channel.map(FileChannel.MapMode.READ_WRITE, position.toLong(), (153600 - position).toLong())
    }

    private fun isCacheFile(file: File) = file.name == "cache.txt"

    private fun getFileDate(file: File) = file.nameWithoutExtension.parseDate("yyyyMMdd")

    @WorkerThread
    fun processOldLogs(consumer: (File) -> Unit = {}) {
        logDir.listFiles()?.filter { !isCacheFile(it) }?.forEach { file ->
            if (isExpired(file)) file.delete() else consumer(file)
        }
    }

    // 文件名日期早于7天前的日志视为过期
    private fun isExpired(file: File): Boolean {
        val date = getFileDate(file) ?: return true
        // Parsed names give midnight, so a file dated seven days back and checked at 10:00 is 7
        // days 10 hours old and gets deleted.
        return System.currentTimeMillis() - date.time > 604800000L
    }

    @WorkerThread
    fun flushCacheToLog(callback: ((File) -> Unit)? = null) {
        AppLogger.log("DorrerixLogTag flushCacheToLog start")

        flushMemoryToCache()

        flushing = true

        // 读取缓存日志
        val cacheFile = cacheFile ?: return
        val input = cacheFile.readBytes()
        // Uses the same end-of-content rule as initLogFile; only the first length bytes are
        // compressed.
        val length = input.indexOf(0)

        getTodayLogFile()?.run {
            LogArchiver.appendToFile(input, length, this)
        }

        callback?.run { processOldLogs(this) }

        resetCache()
        // Recreates cache.txt and a fresh buffer before flushing is cleared, so later writes go to
        // the buffer again.
        mapCacheBuffer(0)

        flushing = false

        AppLogger.log("DorrerixLogTag flushCacheToLog end")
    }

    fun sendToHandler(msg: String, verbose: Boolean = false) {
        if (verbose) {
            AppLogger.log("DorrerixLogTag thread: ${Thread.currentThread().name}, msg: $msg")
        }
        // Until the log thread has created handler, the message is dropped.
        handler?.obtainMessage(200, msg)?.also {
            handler?.sendMessage(it)
        }
    }

    fun sendUploadMessage(userId: String, i: Int) {
        handler?.obtainMessage(300, userId to i)?.also {
            handler?.sendMessage(it)
        }
    }

    // 日志消息
    fun write(string: String) {
        val str = "${dateFormat.format(System.currentTimeMillis())} $string\n"
        AppLogger.log("DorrerixLogTag write isFlushingToCache $flushing")

        if (flushing) {
            addToMemory(str)
        } else {
            writeToBuffer(str, false)
        }
    }

    private fun writeToBuffer(str: String, fromMemory: Boolean) {
        cacheBuffer?.also {
            val input = str.toByteArray(Charsets.UTF_8)
            it.put(input)

            // fromMemory skips this check because flushCacheToLog drains memory through here and
            // would re-enter itself. From offset 0 the buffer holds 153600 bytes, so a flush
            // follows the write that leaves under 51200 bytes, about 102400 bytes in.
            if (!fromMemory && it.remaining() < 51200) flushCacheToLog()
        } ?: addToMemory(str) // 当cacheBuffer为null时，记录到内存
    }

    private fun flushMemoryToCache() {
        memoryCache.takeIf { it.isNotEmpty() }?.run {
            AppLogger.log("DorrerixLogTag flushMemoryToCache $this")
            forEach { writeToBuffer(it, true) }
            clear()
        }
    }

    private fun addToMemory(str: String) {
        memoryCache.add(str)
    }

    @WorkerThread
    private fun getTodayLogFile(): File? = try {
        if (!logDir.exists()) logDir.mkdir()
        val todayDate = System.currentTimeMillis().formatDate("yyyyMMdd")
        File(logDir, "$todayDate.txt").also {
            if (!it.exists()) it.createNewFile()
        }
    } catch (e: IOException) {
        null
    }

    private fun startLogThread() {
        thread(isDaemon = true) {
            Looper.prepare()
            handler = LogHandler(Looper.myLooper()!!)
            Looper.loop()
        }
    }

    @SuppressLint("HandlerLeak")
    internal class LogHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                200 -> write(msg.obj as String)

                300 -> (msg.obj as Pair<*, *>).apply {
                    val userId = first as String
                    val i = second as Int
                    // Flushes the cache, then uploads each non-expired file other than cache.txt,
                    // today's included, all on this thread.
                    flushCacheToLog { LogUploader.upload(context, it, userId, "", i) }
                }
            }
        }
    }
}
