/*
 * Shows a message with a confirm button and an optional cancel button. Each button dismisses the
 * dialog first and then runs its callback. hasCancel switches the button row: when true, cancel
 * and the divider are shown and confirm uses the dp140 width with the right-button background.
 * When false, both are hidden and confirm takes the dp280 width with the full background. All
 * setup runs in onCreate after the layout is inflated.
 */
package com.dorrerix.base.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dorrerix.base.BaseColor
import com.dorrerix.base.R
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setWidth
import com.dorrerix.base.utils.visible

class CommonConfirmDialog(
    context: Context,
    private val title: String,
    private val confirmStr: String = "确定",
    private val cancelStr: String = "取消",
    private val hasCancel: Boolean = true,
    private val gravity: Int = Gravity.CENTER,
    private val clickCancel: () -> Unit = {},
    private val clickConfirm: () -> Unit = {}
) : Dialog(context, R.style.tips_dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.dialog_common_confirm)

        val contentText = findViewById<AppCompatTextView>(R.id.tv_content)
        contentText?.text = title
        // The gravity argument applies only to the message text and defaults to centered.
        contentText.gravity = gravity

        val confirmTv = findViewById<TextView>(R.id.tv_confirm)
        confirmTv?.text = confirmStr
        // Only the confirm text gets the accent color. The cancel text keeps its layout color.
        confirmTv.setTextColor(BaseColor.colorAccent)
        val cancelTv = findViewById<TextView>(R.id.tv_cancel)
        cancelTv?.text = cancelStr
        cancelTv.setOnClickListener {
            // Dismissing first closes the dialog even if the callback throws.
            dismiss()
            clickCancel()
        }
        confirmTv?.setOnClickListener {
            dismiss()
            clickConfirm()
        }
        if (hasCancel) {
            cancelTv.visible()
            findViewById<View>(R.id.split_line_vertical).visible()
            // getDimension returns the dp140 value converted to pixels as a float.
            confirmTv.setWidth(context.resources.getDimension(R.dimen.dp140))
            confirmTv.setBackgroundResource(R.drawable.dialog_right_btn_bg)
        } else {
            cancelTv.gone()
            findViewById<View>(R.id.split_line_vertical).gone()
            confirmTv.setWidth(context.resources.getDimension(R.dimen.dp280))
            confirmTv.setBackgroundResource(R.drawable.dialog_full_btn_bg)
        }
    }
}
