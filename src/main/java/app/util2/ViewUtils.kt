package app.util2

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.core.view.drawToBitmap
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setMargins
import com.dorrerix.base.utils.visible

/**
 * View helpers in the form the later screens call them, ViewUtils.show(view) and the like; the
 * work is done by com.dorrerix.base.utils' View extensions.
 */
object ViewUtils {
    fun show(view: View) = view.visible()

    fun visible(view: View) = view.visible()

    /** Hidden and out of the layout, as gone. */
    fun hide(view: View) = view.gone()

    fun gone(view: View) = view.gone()

    /** Whether the view and all its parents are visible. */
    fun isShowing(view: View): Boolean = view.isShown

    fun isVisible(view: View): Boolean = view.visibility == View.VISIBLE

    fun relayout(view: View) = view.requestLayout()

    /** Stops any animation the layout runs. */
    fun clear(view: ViewGroup) = view.clearAnimation()

    /** A picture of the view as it is drawn now; it must have been laid out. */
    fun toBitmap(view: View): Bitmap = view.drawToBitmap()

    fun setMargins(view: View, top: Int? = null, right: Int? = null) = view.setMargins(top = top, right = right)
}
