package base

import android.app.Activity
import flutter.activity.plugin.ActivityTracker

/**
 * An ActivityTracker whose activity is asked for as a function.
 */
open class BasePigeonImpl : ActivityTracker() {
    fun currentActivity(): Activity? = activity

    fun attachedActivity(): Activity? = activity
}
