/*
 * Captures 44.1 kHz mono 16-bit PCM from the microphone and hands each read to two callbacks.
 * startRecording blocks its calling thread in a read loop until stopRecording, called from another
 * thread, clears the volatile recording flag. stopRecording only stops the AudioRecord; the next
 * start or a release call frees it. Each read is passed on as raw bytes and as unscaled float
 * samples.
 */
package app.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import applog.LogWriter
import logging.AppLogger
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 麦克风录音
 */
class AudioRecorder {

    /**
     * 读取麦克风缓冲区的大小
     */
    private val bufferSize: Int
    companion object {
        fun getMinBufferSize(): Int {
            return AudioRecord.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            )
        }
    }

    init {
        bufferSize = getMinBufferSize()
        // A negative value is an AudioRecord error code rather than a size; it is only logged and
        // still used as the buffer size.
        if (bufferSize < 0) {
            LogWriter.write("AudioRecorder recordBufferSize < 0 ==> $bufferSize")
        }
        LogWriter.write("AudioRecorder recordBufferSize = $bufferSize")
    }

    private var audioRecord: AudioRecord? = null
    @Volatile
    private var recording = false

    fun release() {
        AppLogger.debug("MusicAiLog AudioRecorder  release")
        try {
            audioRecord?.release();
            // Clearing the flag also ends a running read loop after its current read.
            recording = false
        } catch (e: Exception) {
            AppLogger.debug("MusicAiLog AudioRecorder release error $e")
            recording = false
        }
    }

    /**
     * 在内部循环录制数据并进行分析
     */
    fun startRecording(
        recordData: (FloatArray) -> Unit,
        recordDataUpdate: (recordBuffer: ByteBuffer, readLength: Int) -> Unit
    ) {
        AppLogger.debug("AudioRecorder ${hashCode()} start $recording")
        // A second start while the loop runs returns at once, so only one loop reads from the
        // recorder.
        if (recording) {
            return
        }
        // The recorder from an earlier start was only stopped; it is released before a new one.
        audioRecord?.release()
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            44100,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSize
        )
        audioRecord!!.startRecording()
        recording = true
        // 16bit 采样，每个采样占两个字节
        val readSize = bufferSize / 2
        // Samples are decoded little-endian and copied to floats without scaling, so values span
        // -32768..32767; a 3584-byte buffer gives 1792 samples.
        val shortData = ShortArray(readSize)
        val buffer = ByteArray(bufferSize)
        while (recording) {
            // 从 mic 读取数据阻塞且最多 buffer.size
            val readLength = audioRecord!!.read(buffer, 0, buffer.size)
            if (readLength > 0) {
                // The wrapped array is the same one the next read overwrites, so the callback must
                // copy any bytes it keeps; only the first readLength bytes are new.
                recordDataUpdate(ByteBuffer.wrap(buffer), readLength)
                // buffer 中有 readLength 个实际有效的音频数据
                // 将原始 PCM 转换为 PCM float value 缓冲区
                ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    .get(shortData)
                // A fresh array on each read lets recordData keep it.
                val data = FloatArray(readSize)
                for (i in data.indices) {
                    data[i] = shortData[i].toFloat()
                }
                recordData(data)
            }
        }
    }

    /**
     * 停止录音
     */
    fun stopRecording() {
        AppLogger.debug("MusicAiLog AudioRecorder stop $recording")
        if (!recording) {
            return
        }
        try {
            audioRecord?.stop()
        } catch (e: Exception) {
            AppLogger.debug("MusicAiLog AudioRecorder stop error $e")
        }
        // Cleared after stop, so the loop exits once its current blocking read returns.
        recording = false
    }
}
