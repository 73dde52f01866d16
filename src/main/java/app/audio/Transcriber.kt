/*
 * Turns live recorded audio into note events. Each recorded block enters recordData, is scaled,
 * resampled, cut into overlapping windows and turned into log-mel frames. Groups of frames go
 * through the model and NoteDetector, whose events reach callback.onResults. init must finish
 * before start, or the mel and model steps are skipped. pause and resume keep the sample clock and
 * frame offset, stopRecord resets them, and release frees the recorder and model.
 */
package app.audio

import android.content.Context
import com.dorrerix.musicai.amt.Amt
import model.ModelConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import midi.MidiSynth
import kotlin.math.log10
import kotlin.math.max

class Transcriber(
    private val callback: TranscriberCallback,
    private val audioModelEntity: ModelConfig.AudioModelEntity
) {

    companion object {
        /**
         * Frames dropped from the front of melFrames after each model run; with a hopSize of 160,
         * each run advances currentTimeInSamples by 2 * 160 = 320.
         */
        private const val STEP_SIZE = 2
    }

    private val resampler: Amt = Amt()

    // 模型识别
    private var melSpectrogram: MelSpectrogram? = null
    /**
     * -1 means no resampler is open; startRecord and stopRecord both check it before closing.
     */
    private var resamplerHandle = -1L
    private val audioRecorder: AudioRecorder = AudioRecorder()

    // 还未重采样好的音频数据
    private var audioBuffer: MutableList<Float> = mutableListOf()

    // 经过重采样的音频数据
    private var resampledBuffer: MutableList<Float> = mutableListOf()

    // 缓存的MEL Spectrogram帧
    private var melFrames: MutableList<Array<FloatArray>> = mutableListOf()

    // 检测的音符和事件
    private var audioModel: TFLiteInterpreter? = null
    private val noteDetector: NoteDetector = NoteDetector(audioModelEntity)

    // 时间状态
    private var isRunning = false
    /**
     * Sample clock handed to NoteDetector; pause adds still-buffered samples to it, and only
     * stopRecord sets it back to 0.
     */
    private var currentTimeInSamples = 0
    /**
     * Replaced by the offset detectNotes returns; when not in batch mode it only grows by
     * STEP_SIZE per run.
     */
    private var framesOffset = 0

    /**
     * When false, zero-filled mel frames are queued without running the mel step or the model, but
     * the offsets and clock still advance.
     */
    private var inBatchMode: Boolean = true

    // 初始化模型
    suspend fun init(context: Context) = withContext(Dispatchers.Default) {
        AppLogger.log("MusicAiLog  transcriber  init")

        melSpectrogram = MelSpectrogram()
        melSpectrogram?.load(context, audioModelEntity)
        audioModel = TFLiteInterpreter(context, audioModelEntity)
    }

    // 处理音频数据
    private fun processAudioData() {
        val frameLength = audioModelEntity.windowSize.toInt()
        val midiNoteCount = audioModelEntity.bins.toInt()

        if (audioBuffer.size > 0) {
            val audioData = audioBuffer.toFloatArray()
            // Every raw sample gathered so far is resampled in one call and then dropped from
            // audioBuffer.
            val resampledData = resampler.fullResampleProcess(resamplerHandle, audioData)

            resampledBuffer.addAll(resampledData.toList())
            audioBuffer.clear()
        }

        // 滑动窗口处理
        while (resampledBuffer.size >= frameLength) {
            // pause takes the same lock as recordData, so it clears the buffers only between calls.
            if (!isRunning) return
            // With windowSize 400, hopSize 160 and 1000 samples, windows start at 0, 160, 320 and
            // 480, leaving 360 samples for the next block.
            val window = resampledBuffer.subList(0, frameLength).toFloatArray()

            // 移动窗口
            resampledBuffer = resampledBuffer.subList(
                audioModelEntity.hopSize.toInt(),
                resampledBuffer.size
            ).toMutableList()

            if (inBatchMode) {
                // A null mel spectrogram skips this window, but the buffer has already moved past
                // it.
                val mel = melSpectrogram?.melSpectrogram(window) ?: continue
                val melResult = Array(midiNoteCount) { FloatArray(0) }
                for (index in 0..<midiNoteCount) {
                    melResult[index] = FloatArray(1)
                }
                val melSize = mel.size
                for (index in 0..<melSize) {
                    // Power becomes decibels; clamping at 1e-10 keeps every value at or above -100
                    // dB, and only column 0 of each row is filled.
                    melResult[index][0] = (10 * log10(max(1e-10, mel[index][0]))).toFloat()
                }
                melFrames.add(melResult)
            } else {
                val melResult = Array(midiNoteCount) { FloatArray(0) }
                for (index in 0..<midiNoteCount) {
                    melResult[index] = FloatArray(1)
                }
                melFrames.add(melResult)
            }
            processFrames()
        }
    }

    // 处理帧数据
    private fun processFrames() {
        while (true) {
            // With steps 8, runs start at frames 0, 2, 4 and so on, so each input shares 6 frames
            // with the one before.
            if (melFrames.size < audioModelEntity.steps) return
            if (!isRunning) return

            // After release the model is null, so queued frames stay unprocessed.
            val model = audioModel ?: return
            val sequenceFrames = melFrames.subList(0, audioModelEntity.steps.toInt())
            melFrames = melFrames.subList(STEP_SIZE, melFrames.size).toMutableList()

            if (inBatchMode) {
                val modelOutput = model.run(sequenceFrames.toTypedArray())

                val (noteEvents, newOffset) = noteDetector.detectNotes(
                    framesOffset,
                    currentTimeInSamples,
                    modelOutput
                )
                callback.onResults(noteEvents)
                framesOffset =  newOffset
            } else {
                framesOffset += STEP_SIZE
            }
            currentTimeInSamples +=  STEP_SIZE * audioModelEntity.hopSize.toInt()
        }
    }

    // 开始录音
    private fun startRecord() {
        AppLogger.log("MusicAiLog  startRecord isRunning=$isRunning")
        if (isRunning) return
        // Set before the recorder starts, since recordData drops every block that arrives while
        // this is false.
        isRunning = true

        val method = if (audioModelEntity.ver.contains("violin")) 4 else 2
        // A pause keeps the resampler, so the one from before it is closed before a new one opens.
        if (resamplerHandle != -1L) resampler.fullResampleClose(resamplerHandle)
        resamplerHandle = resampler.fullResampleInit(
            method,
            1,
            44100,
            16000
        )

        // 启动录音
        audioRecorder.startRecording(::recordData, callback::recordDataUpdate)
    }

    // 接收录音数据并归一化为浮点样本
    @Synchronized
    private fun recordData(data: FloatArray) {
        if (!isRunning) return

        // Dividing by 32768 maps 16-bit sample values to about -1..1; 16384 becomes 0.5.
        val samples = data.map { it / 32768.0f }
        audioBuffer.addAll(samples)
        processAudioData()
    }

    suspend fun start() {
        withContext(Dispatchers.Default) {
            AppLogger.log("MusicAiLog  transcriber  start")
            startRecord()
        }
    }

    suspend fun resume() {
        withContext(Dispatchers.Default) {
            AppLogger.log("MusicAiLog  transcriber  resume")
            startRecord()
        }
    }

    /**
     * Synchronized with recordData, so a block being processed finishes before the buffers are
     * cleared below.
     */
    @Synchronized
    fun pause() {
        isRunning = false

        AppLogger.log("MusicAiLog  transcriber  pause")
        // 累加本次录音的音频时长
        var sampleCount = 0
        sampleCount += resampledBuffer.size
        sampleCount += FrameCounter.count(audioBuffer.size)
        sampleCount += melFrames.size * audioModelEntity.hopSize.toInt()
        // The discarded buffered samples still count toward the clock, so timestamps keep moving
        // forward across a pause.
        currentTimeInSamples += sampleCount

        // 结束录音
        audioRecorder.stopRecording()

        resampledBuffer.clear()
        audioBuffer.clear()
        melFrames.clear()
    }

    fun stopRecord() {
        AppLogger.log("MusicAiLog  transcriber  stop")
        pause()

        // 重置时间戳
        currentTimeInSamples = 0
        framesOffset = 0

        // 释放重采样器资源
        if (resamplerHandle != -1L) {
            resampler.fullResampleClose(resamplerHandle)
            // Reset so a later startRecord or stopRecord does not close this handle again.
            resamplerHandle = -1L
        }
    }

    fun release() {
        AppLogger.log("MusicAiLog  transcriber  release")
        // 清除Transcriber
        stopRecord()

        audioRecorder.release()
        audioModel?.close()
        audioModel = null

        MidiSynth.setHandler(1, null)
        MidiSynth.setHandler(3, null)
    }

    fun countResults(): Int {
        // Reads currentTimeInSamples, so the result differs once stopRecord has reset it to 0.
        return noteDetector.countNotes(
            currentTimeInSamples,
            0
        )
    }
}
