/*
 * Picks note onsets out of a window of per-frame probabilities for the 88 piano keys.
 * buildNoteFrames keeps the last 8 frames and, key by key, marks the frames where the probability
 * is a local peak at or above a threshold. collectNotes checks each candidate against a 16-slot
 * history and returns only those with no recent accepted match. The history is state shared across
 * calls: each call shifts it by two slots, in step with detectNotes advancing frameIndex by 2.
 * Successive windows therefore overlap, and a note seen in several of them is reported once.
 */
package app.audio

import model.ModelConfig
import note.NoteEvent
import kotlin.math.abs

/**
 * 根据帧数据检测其中的有效音符
 */
class NoteDetector(private val audioModelEntity: ModelConfig.AudioModelEntity) {

    private val tag = "NoteDetector"

    /**
     * Indexed by frame position within the window, not by key; see peakIndices.
     */
    private val noteThresholds = audioModelEntity.probs

    /**
     * 最近 16 个位置的音符历史，每个位置保存若干帧的 [NoteEvent] 列表，每次处理前移两位
     */
    private var noteHistory: Array<MutableList<MutableList<NoteEvent>>> = Array(16) { mutableListOf() }

    /**
     * [probFrames] 为每帧 88 个音符的概率
     *
     * 返回本次新检测到的音符以及 frameIndex + 2
     */
    fun detectNotes(
        frameIndex: Int,
        processedSamplesLength: Int,
        probFrames: Array<FloatArray>
    ): Pair<List<NoteEvent>, Int> {
        val notes = collectNotes(buildNoteFrames(frameIndex , processedSamplesLength , probFrames))

        val nextFrameIndex = frameIndex + 2

        return notes to nextFrameIndex
    }

    /**
     * 取最后 8 帧，找出每帧中概率为峰值的音符
     */
    fun buildNoteFrames(
        frameIndex: Int,
        processedSamplesLength: Int,
        probFrames: Array<FloatArray>
    ):Array<MutableList<NoteEvent>> {
        // With more than 8 frames only the newest 8 are used, and fewer are used as they are;
        // homeIndex counts from the first kept frame.
        val framesToProcess = if (probFrames.size > HistoryFrame) {
            probFrames.sliceArray((probFrames.size - HistoryFrame) until probFrames.size)
        } else {
            probFrames
        }
        // Slot i collects the peaks of all keys found in kept frame i.
        val noteFrames = Array(framesToProcess.size) { mutableListOf<NoteEvent>() }
        // 按音符逐列遍历各帧
        for (noteIndex in 0 until 88) {
            val probs = FloatArray(framesToProcess.size) { framesToProcess[it][noteIndex] }
            // 查找 probs 里面所有的峰
            val indices = peakIndices(probs)
            indices.forEach { homeIndex ->
                // 21 为 A0 的 MIDI 编号
                noteFrames[homeIndex].add(
                    NoteEvent(
                        midi = noteIndex + 21,
                        startTime = sampleToMillis(processedSamplesLength, homeIndex).toLong(),
                        prob = framesToProcess[homeIndex][noteIndex],
                        frameIndex = frameIndex + homeIndex
                    )
                )
            }
        }
        return noteFrames
    }

    /**
     * 将当前帧音符加入历史，返回其中在历史中没有匹配的新音符（按帧索引排序）
     */

    fun collectNotes(noteFrames: Array<MutableList<NoteEvent>>): List<NoteEvent> {
        val newNoteH = Array(16) { mutableListOf<MutableList<NoteEvent>>() }
        // 历史前移两位，丢弃最早的两项
        (0 until noteHistory.size - 2).forEach {
            newNoteH[it] = noteHistory[it + 2]
        }
        noteHistory = newNoteH
        // 先处理概率不低于 0.5 的音符，并加入历史
        val newNotes = mutableListOf<NoteEvent>()
        // This call's frames land in slots 8..15; noteFrames has at most 8 entries, so index + 8
        // stays in range.
        for (index in noteFrames.indices) {
            val list = mutableListOf<NoteEvent>()
            noteFrames[index].forEach {
                if (it.prob  < 0.5f) {
                    // 概率低于 0.5 的音符在第二轮处理
                } else {
                    // History is checked before this frame's list is added. It sees earlier frames
                    // of this window and earlier calls, but not other notes of the same frame.
                    val hasHistoryHit: Boolean = hasRecentMatch(it,true)
                    if (hasHistoryHit) {
                        it.matched = true
                    } else {
                        it.onset = true
                        newNotes.add(it)
                    }
                    list.add(it)
                }
            }
            // A list is added even when empty; the second pass relies on this through last().
            noteHistory[index + HistoryFrame].add(list)
        }
        // 再处理概率低于 0.5 的音符，追加到同一帧的历史
        for (index in noteFrames.indices) {
            val list = mutableListOf<NoteEvent>()
            noteFrames[index].forEach {
                if (it.prob >= 0.5f) {
                    // 已在第一轮处理
                } else {
                    // Low notes are checked against all history, including high notes just added
                    // by the first pass.
                    val hasRecentHWithoutHighSoftFilter = hasRecentMatch(it, false)
                    if (hasRecentHWithoutHighSoftFilter) {
                        it.matched = true
                    } else {
                        it.onset = true
                        newNotes.add(it)
                    }
                    list.add(it)
                }
            }

            // last() is the list the first pass added for this frame, so both passes share one
            // entry per frame.
            noteHistory[index + HistoryFrame].last().addAll(list)
        }

        if (newNotes.size > 1) {
            newNotes.sortWith(NoteComparator())
        }
        return newNotes
    }

    /**
     * 找出 [probs] 中不低于对应阈值、且不小于前后相邻值的峰的索引
     */

    fun peakIndices(probs: FloatArray): List<Int> {
        val indices = mutableListOf<Int>()
        probs.forEachIndexed { index, _ ->

            val beforeProb = if (index == 0) 0F else probs[index - 1]
            val afterProb = if (index + 1 < probs.size) probs[index + 1] else 0F
            // Thresholds are aligned to the end of the window: with 8 thresholds and 5 frames,
            // frame 0 uses threshold 3.
            val prob = noteThresholds[index + noteThresholds.size - probs.size]
            // Edges compare against 0, and ties count as peaks, so a flat top such as [0.1, 0.6,
            // 0.6, 0.2] above threshold yields frames 1 and 2.
            if (
                (probs[index].toDouble() >= prob)
                && (probs[index] >= beforeProb)
                && (probs[index] >= afterProb)
            ) {
                indices.add(index)
            }
        }
        return indices
    }


    /**
     * 判断 [note] 是否在最近帧音符中有相同且接近的音符
     */
    fun hasRecentMatch(note: NoteEvent, ignoreLow: Boolean = false): Boolean {
        // With ignoreLow, a note of prob 0.5 or more cannot be matched by a low history note, so
        // it can still start a new onset.
        return this.noteHistory.any { previous ->
            previous.any { h ->
                h.any {
                    (!it.excluded)
                        && (note.midi == it.midi)
                        && (!(ignoreLow && it.prob < 0.5F && note.prob >= 0.5F))
                        && isSameNote(note, it)
                }
            }
        }
    }

    /**
     * 两者帧索引相差不超过 3，且 [historyNote] 的 accepted 为真时视为同一音符
     */
    fun isSameNote(testNote: NoteEvent, historyNote: NoteEvent): Boolean {
        return (abs(testNote.frameIndex - historyNote.frameIndex) <= 3) && historyNote.accepted
    }

    private class NoteComparator : Comparator<NoteEvent> {
        override fun compare(o1: NoteEvent, o2: NoteEvent): Int {
            return compareValues(o1.frameIndex, o2.frameIndex)
        }
    }

    /**
     * 将样本位置换算为毫秒
     */
    fun sampleToMillis(processedSamplesLength: Int = 0, i: Int, baseTime: Int = 0): Int {
        // The sample rate is fixed at 16000 Hz: with 32000 samples processed, i = 3 and hop 512,
        // this gives (32000 + 1536) * 1000 / 16000 = 2096 ms.
        return baseTime + ((processedSamplesLength + i.toLong() * audioModelEntity.hop_length) * 1000.0 / 16000.0).toInt()
    }

    companion object {
        private const val HistoryFrame = 8
    }

}
