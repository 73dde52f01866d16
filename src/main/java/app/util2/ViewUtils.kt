package app.util2

import android.app.Dialog
import android.view.View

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
}

object DialogUtils {
    /** The dialog window's width in pixels. */
    fun setWidth(dialog: Dialog, width: Float) {
        dialog.window?.let { it.setLayout(width.toInt(), it.attributes.height) }
    }
}
