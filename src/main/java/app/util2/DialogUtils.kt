package app.util2

import android.app.Dialog

object DialogUtils {
    /**
     * Sizes the dialog's window in pixels.
     */
    fun setWindowSize(dialog: Dialog, width: Float, height: Float) {
        dialog.window?.setLayout(width.toInt(), height.toInt())
    }
}
