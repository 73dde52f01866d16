/*
 * Receives detected notes after each model run, and each raw recording buffer with its size.
 */
package app.audio

import java.nio.ByteBuffer
import note.NoteEvent

interface TranscriberCallback {

    // 返回识别的音符
    fun onResults(noteEvents: List<NoteEvent>)

    // 返回录音数据的变化（缓冲区）
    fun recordDataUpdate(shortBuffer: ByteBuffer, size: Int)
}
