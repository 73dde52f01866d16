/*
 * Holds one splash entry decoded from JSON, with every property defaulting to false, zero or
 * empty, and decides whether it can be shown now.
 */
package com.dorrerix.ad.splash

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SplashAdItemEntity(
    val ad: Boolean = false,
    val id: Int = 0,
    val playTime: Int = 0,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val style: Int = 0,
    val title: String = "",
    val type: Int = 0,
    val url: String = "",
    val image: String = "",
    val adPlatform: String = ""
) {

    /**
     * 在生效开始结束时间内，则显示
     */
    val isDisplayable: Boolean
        get() {
            val currentTime = System.currentTimeMillis()
            // A zero bound means no limit, and the bounds are strict epoch milliseconds, so at
            // exactly endTime the entry is hidden.
            var flag = image.isNotEmpty() && (endTime == 0L || currentTime < endTime)
            flag = flag && (startTime == 0L || currentTime > startTime)
            return flag
        }
}
