package app.util2

import android.view.View

/**
 * Told of every click that SafeClickListener lets through, before its handler runs; nothing is
 * told while listener is null.
 */
object GlobalClickHook {
    var listener: ((View) -> Unit)? = null
}
