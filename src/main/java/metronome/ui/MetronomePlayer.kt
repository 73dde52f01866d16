/*
 * Answers metronome calls from Flutter on the native side. It covers click playback through a
 * lazily created SoundPool, keeping the screen on, checking and requesting notification
 * permission, and refreshing the home-screen widget. Several overrides simply forward to a public
 * helper of the same class. Tempo changes are always written to preferences, while widget
 * broadcasts are sent only when the widget is installed.
 */
package metronome.ui

import android.content.Intent
import android.media.SoundPool
import androidx.fragment.app.FragmentActivity
import app.metronome.MetronomePigeon
import app.util.NotificationHelper
import com.dorrerix.metronome.R
import com.dorrerix.metronome.wiget.MyWidgetProvider
import prefs.PrefsManager

class MetronomePlayer(private val activity: FragmentActivity): MetronomePigeon.MetronomeApi {
    // 统一管理声音池
    private var soundPool: SoundPool? = null
    private var soundId = 0
    private var lastClickTime = 0L

    override fun updateWidgetPracticeTime() {
        // ① Widget 没启用就直接 return
        if (!MyWidgetProvider.isInstalled(activity)) return

        // ② 再发广播
        val i = Intent(activity, MyWidgetProvider::class.java).apply {
            action = "action_update_duration"
        }
        activity.sendBroadcast(i)
    }

    fun toggleKeepScreenOn(open: Boolean) {
        if (open) NotificationHelper.keepScreenOn(activity)
        else NotificationHelper.releaseScreenOn(activity)
    }

    /**
     * The pool and the click sound are created on the first call and reused afterwards. The
     * throttle compares wall-clock time, not the timestamp argument. With clicks at 1000, 1030 and
     * 1046 ms, the second one is dropped and leaves lastClickTime at 1000, so the third one plays
     * because 46 ≥ 45.
     */
    fun playClick(timestamp: Long) {
        if (soundPool == null) {
            soundPool = SoundPool.Builder().setMaxStreams(32).build()
            soundId = soundPool!!.load(activity, R.raw.jiezou, 1)
        }
        val currentTime = System.currentTimeMillis()
        // 两次点击音间隔不足 45 毫秒时不再播放
        if (currentTime - lastClickTime < 45) return
        lastClickTime = currentTime
        // Plays at full left and right volume with priority 1, no loop (0) and normal rate (1f).
        soundPool!!.play(
            soundId,
            1f,
            1f,
            1,
            0,
            1f
        )
    }

    /**
     * Both values are narrowed to Int before storing. They are saved even when the widget is
     * absent, so the early return only skips the broadcast.
     */
    fun saveTempo(tempoCount: Long, tempoNote: Long) {
        PrefsManager.put("tempo_count", tempoCount.toInt())
        PrefsManager.put("tempo_note", tempoNote.toInt())
        if (!MyWidgetProvider.isInstalled(activity)) return
        val i = Intent(activity, MyWidgetProvider::class.java).apply {
            action = "action_update_tempo"
        }
        activity.sendBroadcast(i)
    }

    override fun hasNotificationPermission(): Boolean {
        return isNotificationEnabled()
    }

    override fun openStatisticsPage() {
    }

    override fun playSystemSound(time: Long) {
        playClick(time)
    }

    override fun keepAlive(open: Boolean) {
        toggleKeepScreenOn(open)
    }

    override fun requestNotification() {
        NotificationHelper.requestNotificationPermission(activity)
    }

    override fun updateWidgetSetting(tempoCount: Long, tempoNote: Long) {
        saveTempo(tempoCount, tempoNote)
    }

    fun isNotificationEnabled() = NotificationHelper.isNotificationEnabled(activity)
}
