package util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.dorrerix.base.utils.dp

/**
 * dp to pixels, for drawing.
 */
object UnitUtil {
    fun dp(context: Context, value: Int): Float = value.dp(context)
}

/**
 * dp to whole pixels, for layout.
 */
object DimenUtils {
    fun dp(context: Context, value: Int): Int = UnitUtil.dp(context, value).toInt()
}

object BitmapUtil {
    /** The whole bitmap, as a source rectangle. */
    fun bounds(bitmap: Bitmap): Rect = Rect(0, 0, bitmap.width, bitmap.height)
}
