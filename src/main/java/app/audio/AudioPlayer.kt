/*
 * Plays one segment of an audio file at a time and reports its progress. play builds a MediaPlayer
 * and seeks to startMs, but playback starts only once the seek completes. A 20 ms timer then
 * reports the position in seconds and ends the segment at endMs. Ending goes through
 * finishPlayback, which reports the segment id once and then releases the player and timer;
 * stopAndRelease tears down without reporting.
 */
package app.audio

import android.media.MediaPlayer
import android.os.Build
import java.util.Timer
import java.util.TimerTask

class AudioPlayer(
    private val callback: (Double) -> Unit,
    private val resultPlayEnd: (Int) -> Unit
) {

    private var player: MediaPlayer? = null
    private var resultId: Int? = null
    /**
     * Created only in the seek-complete listener, so it stays null between play and the end of the
     * seek.
     */
    private var progressTimer: Timer? = null
    /**
     * 从 [startMs] 开始播放，播到 [endMs] 后触发 [resultPlayEnd]
     */
    fun play(audioPath: String, startMs: Int, endMs: Int, id: Int) {
        // A segment still marked active is reported as ended before its player is replaced.
        if (resultId != null) {
            finishPlayback()
        }
        resultId = id
        player = MediaPlayer().apply {
            setDataSource(audioPath)
            prepare()
            // SEEK_CLOSEST exists from API 26 and lands on the exact frame; the older seekTo may
            // stop at a nearby sync frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekTo(startMs.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                seekTo(startMs)
            }
            setOnSeekCompleteListener {
                start()
                progressTimer = Timer().apply {
                    schedule(object : TimerTask() {
                        override fun run() {
                            // Runs on the timer thread; an IllegalStateException from the player
                            // here is ignored so the task does not crash.
                            try {
                                val current = currentPosition
                                // Position is in milliseconds, so 1534 is reported as 1.534.
                                callback(current.toDouble() / 1000)
                                if (current >= endMs) {
                                    finishPlayback()
                                }
                            } catch (_: IllegalStateException) {
                            }
                        }
                    }, 0L, 20L)
                }
            }
            setOnCompletionListener { finishPlayback() }
        }
    }

    fun notifyPlayEnd() {
        // Clearing resultId makes the report fire at most once per play, even if both the timer
        // and the completion listener end playback.
        resultId?.let { resultPlayEnd(it) }
        resultId = null
    }

    fun finishPlayback() {
        notifyPlayEnd()
        stopAndRelease()
    }
    fun stopAndRelease() {
        player?.stop()
        player?.release()
        player = null
        resultId = null
        progressTimer?.cancel()
        progressTimer = null
    }
}
