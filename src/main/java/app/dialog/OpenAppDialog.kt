/*
 * A prompt dialog with a title and confirm and cancel buttons, built from a plain layout resource.
 * Each button runs its callback with the dialog as receiver and then dismisses it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import app.common.ColorTheme
import app.util.setOnSafeClickListener
import com.dorrerix.base.R

class OpenAppDialog(
    context: Context,
    title: String,
    cancelEvent: OpenAppDialog.() -> Unit = {},
    confirmEvent: OpenAppDialog.() -> Unit = {}
) : Dialog(context, R.style.tips_dialog) {

    private val cancelEvent = cancelEvent
    private val confirmEvent = confirmEvent
    private val title = title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_app)
        // Update the title
        findViewById<TextView>(R.id.tv_content).text = title
        val confirmBtn = findViewById<TextView>(R.id.tv_confirm)
        confirmBtn.setTextColor(ColorTheme.confirmTextColor())
        // Only the confirm button gets the theme color. Cancel keeps whatever color the layout
        // gives it.
        val cancelBtn = findViewById<TextView>(R.id.tv_cancel)

        // Unlike ConfirmDialog, the callback runs before dismiss(), so it can still use the dialog
        // through its receiver.
        cancelBtn.setOnSafeClickListener {
            cancelEvent.invoke(this)
            dismiss()
        }
        confirmBtn.setOnSafeClickListener {
            confirmEvent.invoke(this)
            dismiss()
        }
    }
}
