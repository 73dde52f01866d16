package com.dorrerix.metronome.utils

import android.content.Context
import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.topToast

/**
 * The event is sent in every build; only debug builds also show it on screen.
 */
fun Context.UMengEvent(name: String) {
    MobclickAgent.onEvent(this, name)
    if (BaseValue.isDebug) {
        topToast("埋点：$name")
    }
}

/**
 * For name "click" and value "play", the debug toast reads "name:click value:play".
 */
fun Context.UMengEvent(name: String, value: String) {
    MobclickAgent.onEvent(this, name, value)
    if (BaseValue.isDebug) {
        topToast("埋点：${"name:$name value:${value}"}")
    }
}

fun Context.UMengEvent(eventId: String, valueMap: Map<String, String>) {
    MobclickAgent.onEvent(this, eventId, valueMap)
    if (BaseValue.isDebug) {
        topToast("埋点：${"eventId:$eventId map:${valueMap}"}")
    }
}

/**
 * requireContext throws IllegalStateException if the fragment is detached, so call these only
 * while it is attached.
 */
fun Fragment.UMengEvent(name: String) {
    requireContext().UMengEvent(name)
    if (BaseValue.isDebug) {
        requireContext().topToast("埋点：$name")
    }
}

fun Fragment.UMengEvent(name: String, value: String) {
    requireContext().UMengEvent(name, value)
    if (BaseValue.isDebug) {
        requireContext().topToast("埋点：${"name:$name value:${value}"}")
    }
}

fun Fragment.UMengEvent(eventId: String, valueMap: Map<String, String>) {
    requireContext().UMengEvent(eventId, valueMap)
    if (BaseValue.isDebug) {
        requireContext().topToast("埋点：${"eventId:$eventId map:${valueMap}"}")
    }
}
