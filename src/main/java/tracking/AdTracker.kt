package tracking

import app.adsdk.AdEventType
import app.adsdk.AdSource
import com.dorrerix.ad.AdvReportUtil

/**
 * Keeps the ad events of a screen until report() hands them to AdvReportUtil; each is reported
 * once.
 */
class AdTracker {
    private val events = mutableListOf<Pair<AdSource, AdEventType>>()

    fun track(source: AdSource, event: AdEventType) {
        events.add(source to event)
    }

    fun report() {
        events.forEach { (source, event) ->
            AdvReportUtil.doReport(event.value, AdvReportUtil.AdvReportType.THIRD, "", "", source.value)
        }
        events.clear()
    }

    companion object {
        val instance = AdTracker()
    }
}
