package app.util

import android.content.Context

object ScreenUtils {
    /** A dimension resource in pixels. */
    fun getDimension(context: Context, id: Int): Float = context.resources.getDimension(id)
}
