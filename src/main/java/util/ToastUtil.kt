package util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    /**
     * A short toast.
     */
    fun show(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
