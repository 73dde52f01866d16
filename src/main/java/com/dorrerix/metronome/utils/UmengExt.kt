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
 * The same events for callers that pass the context instead of calling on it. On the JVM these
 * have the extensions' signatures, hence the other names there.
 */
@JvmName("sendUMengEvent")
fun UMengEvent(context: Context, name: String) = context.UMengEvent(name)

@JvmName("sendUMengEvent")
fun UMengEvent(context: Context, eventId: String, valueMap: Map<String, String>) =
    context.UMengEvent(eventId, valueMap)

/**
 * requireContext throws IllegalStateException if the fragment is detached, so call these only
 * while it is attached. The Context forms show the debug toast.
 */
fun Fragment.UMengEvent(name: String) {
    requireContext().UMengEvent(name)
}

fun Fragment.UMengEvent(name: String, value: String) {
    requireContext().UMengEvent(name, value)
}

fun Fragment.UMengEvent(eventId: String, valueMap: Map<String, String>) {
    requireContext().UMengEvent(eventId, valueMap)
}
