package app.util

import android.app.Dialog
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.core.view.drawToBitmap
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setMargins
import com.dorrerix.base.utils.visible

object ViewUtils {
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun setVisible(view: View, visible: Boolean) = if (visible) show(view) else hide(view)

    /** width in pixels, as Resources.getDimension gives it. */
    fun setWidth(view: View, width: Float) {
        view.layoutParams = view.layoutParams.apply { this.width = width.toInt() }
    }

    fun visible(view: View) = view.visible()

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

object DialogUtils {
    /** The dialog window's width in pixels. */
    fun setWidth(dialog: Dialog, width: Float) {
        dialog.window?.let { it.setLayout(width.toInt(), it.attributes.height) }
    }

    /** The dialog window's size in pixels. */
    fun setWindowSize(dialog: Dialog, width: Float, height: Float) {
        dialog.window?.setLayout(width.toInt(), height.toInt())
    }
}
