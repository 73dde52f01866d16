/*
 * Drives a metronome: a java.util.Timer fires once per beat, and each beat plays a stressed or
 * plain sound from a SoundPool, publishes a Beat on beatChannel and, on stressed beats, can
 * vibrate and flash. The settings (bpm, tempo, sound, shake, flash) live in LiveData. They are
 * loaded from BaseValue at construction and written back whenever a change method runs. A tempo or
 * bpm change made while running only sets timerChanged, and the next timer tick rebuilds the timer
 * with the new period instead of playing. play() toggles between start() and stop(), and onCleared
 * stops the timer and releases the pool.
 */
package com.dorrerix.metronome.metronome.viewmodel

import android.content.Context
import android.content.Intent
import android.media.SoundPool
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.umeng.analytics.MobclickAgent
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.SingleLiveEvent
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.Constants
import com.dorrerix.metronome.R
import com.dorrerix.metronome.entity.Beat
import com.dorrerix.metronome.entity.BpmConfig
import com.dorrerix.metronome.entity.HomeAd
import com.dorrerix.metronome.entity.Tempo
import com.dorrerix.metronome.utils.flashLight
import com.dorrerix.metronome.utils.shake
import com.dorrerix.metronome.wiget.MyWidgetProvider
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.Network
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import java.io.IOException
import java.util.Timer
import kotlin.concurrent.timer
import kotlin.math.abs
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * 节拍器ViewModel
 */
class MetronomeViewModel(private val context: Context) : ViewModel() {
    /**
     * Non-null while beats are scheduled; isRunning reads it, stop clears it and changeTimer
     * replaces it.
     */
    private var timer: Timer? = null
    /**
     * Written on the main thread by the change methods and read on the timer thread in doWork,
     * which consumes it by rebuilding the timer.
     */
    private var timerChanged = false

    /**
     * Beat index since the last resetting start; stressed is derived from it modulo the tempo's
     * count, so with count 4 the beats 0, 4 and 8 are stressed.
     */
    private var count = 0

    val status: MutableLiveData<MetronomeStatus> = MutableLiveData(MetronomeStatus.Stopped)
    val event = MutableLiveData<MetronomeEvent>()
    val bpm = MutableLiveData<Int>()
    val tempo = MutableLiveData<Tempo>()
    val sound = MutableLiveData<Int>()
    val shake = MutableLiveData<Boolean>()
    val flashLight = MutableLiveData<Boolean>()
    /**
     * Conflated channels keep only the latest value, so a slow collector sees the newest beat or
     * start delay rather than a backlog.
     */
    val beatChannel = ConflatedBroadcastChannel<Beat>()
    /**
     * Carries the initial delay of each start so listeners can line up with the first beat.
     */
    val startChannel = ConflatedBroadcastChannel<Long>()
    val homeAd = MutableLiveData<HomeAd>()
    val showHomeAd = MutableLiveData(true)
    val goVip = SingleLiveEvent<Any>()

    val isRunning: Boolean
        get() = timer != null

    private lateinit var soundPool: SoundPool
    private val soundIdList = mutableListOf<Pair<Int, Int>>()

    /**
     * Falls back to Tempo(2, 4) until a tempo has been set.
     */
    val currentTempo: Tempo
        get() = tempo.value ?: Tempo(2, 4)

    /**
     * 获得一拍的时间
     */
    private val beatPeriod: Long
        get() = (1000 * (60f / (bpm.value
            ?: 120)) * (4f / currentTempo.note)).toLong()

    init {
        // Restores persisted settings with defaults; the tempo is stored as an index into
        // Constants.tempoArray, defaulting to 2.
        viewModelScope.launchSafe {
            shake.value = BaseValue["shake", true]
            flashLight.value = BaseValue["flight_light", false]
            bpm.value = BaseValue["bpm", 120]
            tempo.value = Constants.tempoArray[BaseValue["tempo", 2]]
            sound.value = BaseValue["sound", 1]
        }

        // 获取广告条
        getAd()

        initSoundPool()
    }

    /**
     * 初始化音效池
     */
    private fun initSoundPool() {
        viewModelScope.launchSafe {
            // Allows up to nine sounds to overlap.
            soundPool = SoundPool.Builder().setMaxStreams(9)
                .build()

            // Loads four sound sets, positions 1 to 4, each as a raw resource pair: suffix _0 for
            // the stressed beat and _1 for the plain one. A set's list index is the sound value
            // minus one, which tick relies on.
            for (position in 1 until 5) {
                val soundStress = soundPool.load(
                    context,
                    context.resources.getIdentifier(
                        "sound_${position}_0",
                        "raw",
                        context.packageName
                    ),
                    1
                )
                val sound = soundPool.load(
                    context,
                    context.resources.getIdentifier(
                        "sound_${position}_1",
                        "raw",
                        context.packageName
                    ),
                    1
                )
                soundIdList.add(Pair(soundStress, sound))
            }

            // A separate short sound, used by scrollTick while the wheel scrolls.
            scrollTickSoundId = soundPool.load(context, R.raw.tock, 1)
        }
    }

    /**
     * 获取信息流广告
     */
    private fun getAd() {
        viewModelScope.launchSafe {
            // Bridges the OkHttp callback into a suspend call; the coroutine resumes with the
            // parsed ad, which lands in homeAd, or with a failure exception.
            homeAd.value = suspendCancellableCoroutine<HomeAd> { continuation ->
                val call = GetNetworkCall("/ad/homepage", emptyMap<String, Any?>()).createCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A null IOException message becomes an empty string.
                        continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation) {
                            try {
                                val adapter = Moshi.Builder().build().adapter(HomeAd::class.java)
                                // Parse errors and a null adapter result are both turned into a
                                // ParseDataException failure, so the continuation is resumed in
                                // either case.
                                val json = JSONObject(it)
                                // 数据可能包在 data 字段中
                                val data = adapter.fromJson(
                                    if (!json.isNull("data")) json.optString("data") else it
                                ) ?: throw ParseDataException("解析网络数据错误")
                                continuation.resumeWith(Result.success(data))
                            } catch (e: Exception) {
                                continuation.resumeWith(
                                    Result.failure(ParseDataException("解析网络数据错误: ${e.message ?: ""}"))
                                )
                            }
                        }
                    }
                })
                // Cancelling the coroutine, for example when viewModelScope is cleared, cancels
                // the pending HTTP call.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) call.cancel()
                }
            }
        }
    }

    /**
     * 播放
     */
    fun play() {
        // Playing stops and Stopped starts, with status and event set before the timer changes; a
        // null status does nothing.
        when (status.value) {
            MetronomeStatus.Playing -> {
                status.value = MetronomeStatus.Stopped
                event.value = MetronomeEvent.Stop
                stop()
            }
            MetronomeStatus.Stopped -> {
                status.value = MetronomeStatus.Playing
                event.value = MetronomeEvent.Play
                start()
            }
            null -> {}
        }
    }

    /**
     * 停止
     */
    fun stop() {
        // After cancel no further ticks are scheduled; setting null makes isRunning false so start
        // can schedule again.
        timer?.cancel()
        timer = null
    }

    /**
     * 开始
     * @param reset 是否重置节拍
     */
    fun start(reset: Boolean = true) {
        // Prevents a second timer from stacking on a running one.
        if (isRunning) return

        // With reset false, count is kept, so the position in the bar carries on.
        if (reset) count = 0
        // beatPeriod is a quarter note at bpm scaled by 4/note: at 120 bpm with note 8, 1000 × 0.5
        // × 0.5 = 250 ms.
        val period = beatPeriod
        // Half a period: at 120 bpm in x/4 the first beat fires 250 ms after start.
        val delay = (period * 0.5).toLong()
        viewModelScope.launchSafe { startChannel.send(delay) }

        // kotlin.concurrent.timer runs doWork on a background thread at a fixed period. The period
        // is captured here, so later bpm or tempo changes need changeTimer.
        timer = timer(initialDelay = delay, period = period) {
            this@MetronomeViewModel.doWork(period)
        }
    }

    /**
     * 获取当前拍是否重音
     */
    private val stressed: Boolean
        get() = count % currentTempo.count == 0

    /**
     * 每拍执行：发送节拍、播放声音、震动和闪光
     */
    private fun doWork(period: Long) {
        // With a change pending, this tick only rebuilds the timer and plays nothing; the new
        // timer's first beat fires immediately.
        if (timerChanged) {
            changeTimer()
        } else {
            val stressed = stressed
            // count is incremented inside the coroutine after the send, so it advances only once
            // the beat has been published.
            viewModelScope.launchSafe {
                beatChannel.send(Beat(period, count, stressed))
                count++
            }
            tick(stressed)
            if (stressed) {
                // Vibration and flash happen only on stressed beats, and only when enabled.
                if (shake.value == true) shake()
                if (flashLight.value == true) viewModelScope.launchSafe { flashLight() }
            }
        }
    }

    /**
     * 重置计时器
     */
    private fun changeTimer() {
        // Cleared first so the new timer's ticks play normally.
        timerChanged = false

        timer?.cancel()

        val period = beatPeriod

        // An initial delay of 0 plays the beat replaced by the rebuild right away at the new
        // period; count is not reset.
        timer = timer(initialDelay = 0, period = period) {
            this@MetronomeViewModel.doWork(period)
        }
    }

    /**
     * 更改节拍
     */
    fun changeTempo(tempo: Tempo) {
        this.tempo.value = tempo

        // The running timer picks up the new tempo at its next tick through doWork.
        if (isRunning) timerChanged = true

        saveTempo(tempo)
    }

    /**
     * 保存节拍：存下标，也存小组件读取的拍数和音符，并刷新已放置的小组件
     */
    private fun saveTempo(tempo: Tempo) {
        // Stored as an index into Constants.tempoArray, matching how init reads it back.
        BaseValue.save("tempo", Constants.tempoArray.indexOf(tempo))
        BaseValue.save("tempo_count", tempo.count)
        BaseValue.save("tempo_note", tempo.note)
        // The widget broadcast is sent only when a widget is placed.
        if (MyWidgetProvider.isInstalled(context))
            context.sendBroadcast(Intent(context, MyWidgetProvider::class.java).setAction(MyWidgetProvider.ACTION_UPDATE_TEMPO))
    }

    /**
     * 改变闪光灯
     */
    fun changeFlashLight() {
        // Null counts as off, so the first toggle turns the flash on.
        flashLight.value = flashLight.value != true

        BaseValue.save("flight_light", flashLight.value == true)

        if (flashLight.value == true)
            MobclickAgent.onEvent(context, "light-on")
        else
            MobclickAgent.onEvent(context, "light-off")
    }

    /**
     * 更改震动
     */
    fun changeShake() {
        // Turning it on vibrates once as feedback.
        shake.value = !(shake.value == true)
        if (shake.value == true) shake()

        BaseValue.save("shake", shake.value == true)
    }

    /**
     * 更改音效
     */
    fun changeSound() {
        // Cycles 1→2→3→4→1, matching the four pairs in soundIdList.
        var newSound = (sound.value ?: 1) + 1
        if (newSound == 5) newSound = 1
        sound.value = newSound

        // Previews the new sound with a stressed tick when stopped; while running, the next beat
        // uses it.
        if (!isRunning) tick(true)

        MobclickAgent.onEvent(context, "audio$newSound")

        BaseValue.save("sound", newSound)
    }

    /**
     * 打一拍的声音
     */
    private fun tick(isStressed: Boolean) {
        // A sound value of 1 to 4 selects pair index 0 to 3.
        val soundGroup = soundIdList[(sound.value ?: 1) - 1]
        // Left and right volume 1, priority 1, no loop, normal rate.
        soundPool.play(
            if (isStressed) soundGroup.first else soundGroup.second,
            1f,
            1f,
            1,
            0,
            1f
        )
    }

    /**
     * 更改bpm等配置
     */
    fun changeBpmConfig(bpmConfig: BpmConfig) {
        bpm.value = bpmConfig.bpm
        tempo.value = bpmConfig.tempo

        // Same deferred rebuild as changeTempo, so the new bpm takes effect at the next tick.
        if (isRunning) timerChanged = true

        BaseValue.save("bpm", bpmConfig.bpm)
        saveTempo(bpmConfig.tempo)
    }

    override fun onCleared() {
        super.onCleared()

        stop()
        // stop runs first so no tick plays on the released pool.
        soundPool.release()
    }

    /**
     * 获取bpm配置
     */
    fun getBpmConfig(): BpmConfig? {
        // Returns null unless both bpm and tempo have values; the inner return exits the whole
        // function.
        return bpm.value?.let { BpmConfig(it, tempo.value ?: return null) }
    }

    /**
     * Does not set timerChanged, so a running timer keeps its old period.
     */
    fun setBpm(bpm: Int) {
        this.bpm.value = bpm

        BaseValue.save("bpm", bpm)
    }

    /**
     * 上报广告
     */
    fun reportAd(adId: Int) {
        // A report with action 1, with no result handled.
        viewModelScope.launchSafe {
            Network.postOnly(
                "/ad/report",
                mapOf(
                    "action" to 1,
                    "adId" to adId
                )
            )
        }
    }

    /**
     * 滚动滚轮的滴答声
     */
    private var scrollTickSoundId = 0
    /**
     * Plays the tock sound loaded in initSoundPool.
     */
    fun scrollTick() {
        soundPool.play(
            scrollTickSoundId,
            1f,
            1f,
            1,
            0,
            1f
        )
    }

    fun playEvent() {
        // page_position defaults to Int.MAX_VALUE / 2, which serves as the zero point, and the
        // reported style is the parity of the distance from it: MAX/2 + 3 gives "1" and MAX/2
        // gives "0".
        val position = BaseValue["page_position", Int.MAX_VALUE / 2]
        val pos =
            when ((abs(position - Int.MAX_VALUE / 2)) % 2) {
                0 -> "0"
                else -> "1"
            }
        // The analytics event records the current settings as strings, giving "null" for unset
        // values.
        MobclickAgent.onEvent(
            context, "Play", mapOf(
                "sound" to sound.value.toString(),
                "light" to flashLight.value.toString(),
                "shock" to shake.value.toString(),
                "bpm_record" to bpm.value.toString(),
                "style" to pos
            )
        )
    }
}
