package app.ads

import android.app.Activity
import app.adsdk.AdListener

/**
 * A reward video for the ad unit unitId, shown in activity; listener hears how it goes. This
 * build links no reward-video SDK (the ad SDKs here are stand-ins that never fill), so every
 * load reports to the listener that there is no ad.
 */
class RewardAd(private val activity: Activity, private val unitId: String, private val listener: AdListener) {
    fun load() {
        listener.onError(NO_FILL, "no reward ad for $unitId")
    }

    /** Loads the fallback unit, after the first one failed. */
    fun loadFallback() = load()

    private companion object {
        const val NO_FILL = 20001
    }
}
