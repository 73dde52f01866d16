/*
 * Drives a game-style metronome: a timer ticks every 666 ms, and each tick moves to the main scope
 * to report the tick index, play a click and swing a pointer view. init loads the click into a
 * one-stream SoundPool, start resets the count and schedules the timer, stop cancels it and
 * recenters the pointer, and release also frees the pool and cancels the scope.
 */
package com.dorrerix.metronome.utils

import android.content.Context
import android.media.SoundPool
import android.view.View

import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.R

import java.util.Timer

import kotlin.concurrent.fixedRateTimer

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

import timber.log.Timber

class GameMetronome(val context: Context, private val pointerView: View) {
    private val mainScope by lazy { MainScope() }

    private var timer: Timer? = null
    private var soundPool: SoundPool? = null
    private var tickSoundId = 0
    /**
     * Ticks since the last start; its parity picks the side the pointer swings to.
     */
    private var count = 0

    fun init() {
        mainScope.launchSafe {
            soundPool = SoundPool.Builder()
                .setMaxStreams(1).build()
            tickSoundId = soundPool!!.load(context, R.raw.sound_1_1, 1)
        }
    }

    fun start(tickCount: (Int) -> Unit) {
        Timber.d("GameMetronome start")
        count = 0
        // This first half-swing to -22.5 takes 333 ms, matching the timer's initial delay, so the
        // first tick finds the pointer at one side.
        pointerView.animate().rotation(-22.5f).setDuration(333L)
        // Swing the pointer from side to side on every tick
        timer = fixedRateTimer(initialDelay = 333L, period = 666L) {
            mainScope.launchSafe {
                tickCount.invoke(count)
                // If the load in init has not run yet, soundPool is null and the tick is silent.
                soundPool?.play(tickSoundId, 0.3f, 0.3f, 1, 0, 1f)
                // Count 0 swings to 22.5 and count 1 back to -22.5, each over one full 666 ms
                // period.
                pointerView.animate().rotation(if (count % 2 == 0) 22.5f else -22.5f)
                    .setDuration(666L)
                count++
            }
        }
    }

    fun stop() {
        Timber.d("GameMetronome stop")
        pointerView.animate().cancel()
        pointerView.rotation = 0f
        timer?.cancel()
        timer = null
    }

    fun release() {
        stop()
        soundPool?.release()
        mainScope.cancel()
    }

}
