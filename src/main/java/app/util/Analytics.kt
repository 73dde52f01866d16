/*
 * Context extensions that report an event, optionally with a string parameter map, to
 * EventTracker, then show a toast of it when debug mode is on.
 */
package app.util

import android.content.Context
import app.analytics.EventTracker
import prefs.PrefsManager
import app.util.showToast

fun Context.trackEvent(name: String) {
    EventTracker.track(this, name)
    if (PrefsManager.isDebugMode()) {
        showToast("埋点：${name}")
    }
}

fun Context.trackEventWithParams(eventId: String, valueMap: Map<String, String>) {
    EventTracker.track(this, eventId, valueMap)
    if (PrefsManager.isDebugMode()) {
        showToast("埋点：eventId:$eventId map:$valueMap")
    }
}
