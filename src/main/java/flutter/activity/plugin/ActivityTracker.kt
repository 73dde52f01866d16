/*
 * Holds the Flutter host activity between attach and detach. Every detach, including a
 * configuration-change detach, sets it to null until the next attach or reattach.
 */
package flutter.activity.plugin

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

open class ActivityTracker : ActivityAware {

    var activity: Activity? = null
        private set

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    val currentActivity get() = activity

    /**
     * Null while detached; throws ClassCastException if the attached activity is not a
     * LifecycleOwner.
     */
    val lifecycleOwner get() = activity as LifecycleOwner?
}
