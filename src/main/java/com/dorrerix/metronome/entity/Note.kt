/*
 * Models a note whose start and end are measured against a per-beat resolution, and derives its
 * length class, scaled start time, beat index and half of the beat from them.
 */
package com.dorrerix.metronome.entity

import android.graphics.Color

data class Note(
    val resolution: Int,//分辨率，每一拍的四分音符值
    val start: Long, val end: Long,
    // MIDI值
    val note: Int,
) {
    //颜色
    var color: Int = Color.BLACK

    //返回音符类型，暂只支持四分音符和八分音符
    enum class Time{
        Quarter,
        Eighth
    }
    fun getTime():Time{
        return if ((end - start) > resolution/2) Time.Quarter else Time.Eighth
    }
    //返回音符开始的时间
    fun getStartTime():Long{
        return (666 * (start.toFloat()/resolution)).toLong()
    }

    //是否为左手音符，左手返回true
    fun isLeft(): Boolean {
        // With resolution 480 and start 1000, beat 2 begins at 960, and the offset of 40 is below
        // 240, so the note counts as left.
        return (start - getBeatIndex()* resolution) < resolution/2
    }
    //返回音符时值，即结束与开始之差
    fun getDuration(): Long{
        return end -start
    }

    // 获取音符所在拍的序号
    fun getBeatIndex():Int{
        return (start /resolution).toInt()
    }
}
