package app.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    /**
     * A short toast, or a long one when isShort is false.
     */
    fun showToast(context: Context, text: String, isShort: Boolean = true) {
        Toast.makeText(context, text, if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
    }

    fun show(context: Context, text: String) = showToast(context, text)
}

fun Context.showToast(text: String) = ToastUtil.showToast(this, text)
