package app.common

import android.graphics.Color

/**
 * The dialogs' button text colours: the app's accent for confirm, grey for cancel.
 */
object ColorTheme {
    fun confirmTextColor(): Int = Color.parseColor("#E2A04A")

    fun cancelTextColor(): Int = Color.parseColor("#747684")
}
