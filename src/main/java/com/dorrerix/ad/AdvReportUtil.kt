/*
 * Holds integer codes for ad report actions and ad source types, which callers pass to doReport
 * with the ad ID, title and platform.
 */
package com.dorrerix.ad

object AdvReportUtil {
    object AdvReportAction {
        const val SUCCESS = 0
        const val CLICK = 1
        const val CLOSE = 2
        const val REQUEST = 3
    }

    object AdvReportType {
        const val US = 0
        const val THIRD = 1
    }

    fun doReport(action: Int, adType: Int, advId: String, title: String, adPlatform: String) {

    }
}
