/*
 * Holds one optional click callback; assigning replaces it and null clears it.
 */
package app.util

import android.view.View

/**
 * 全局点击回调：设置后，每次安全点击都会先通知它。
 */
object GlobalClickHook {
    var listener: ((View) -> Unit)? = null
}
