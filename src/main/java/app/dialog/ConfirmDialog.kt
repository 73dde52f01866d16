/*
 * A confirmation dialog that shows a message, a confirm button and an optional cancel button. The
 * constructor arguments are copied into private fields, and onCreate reads them after inflating
 * the view binding. It sets the dialog width, the texts, the theme colors and the click listeners,
 * then switches between a two-button and a single-button layout. Each button dismisses the dialog
 * first and then runs the matching callback.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.common.ColorTheme
import app.util.DialogUtils
import app.util.ViewUtils
import com.dorrerix.base.R
import com.dorrerix.base.databinding.DialogCommonConfirmBinding

class ConfirmDialog(
    context: Context,
    title: String,
    confirmStr: String = "确定",
    cancelStr: String = "取消",
    hasCancel: Boolean = true,
    gravity: Int = Gravity.CENTER,
    private val clickCancel: () -> Unit = {},
    private val clickConfirm: () -> Unit = {}
) : Dialog(context, R.style.tips_dialog) {

    // Assigned only in onCreate, so reading it earlier throws.
    private lateinit var binding: DialogCommonConfirmBinding
    private val title: String = title
    private val confirmText: String = confirmStr
    private val cancelText: String = cancelStr
    private val showCancel: Boolean = hasCancel
    private val gravity: Int = gravity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogCommonConfirmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val resources = context.resources
        // The overall dialog width is the dp280 dimension, which the button widths below are sized
        // against.
        DialogUtils.setWidth(this, resources.getDimension(R.dimen.dp280))
        binding.tvContent.text = title
        binding.tvContent.gravity = gravity
        binding.tvConfirm.text = confirmText
        binding.tvConfirm.setTextColor(ColorTheme.confirmTextColor())
        binding.tvCancel.setTextColor(ColorTheme.cancelTextColor())
        binding.tvCancel.text = cancelText
        binding.tvCancel.setOnClickListener { onCancelClick(it) }
        binding.tvConfirm.setOnClickListener { onConfirmClick(it) }
        // With cancel shown, confirm takes dp140 (half of dp280) and the right-hand background
        // beside the divider. Without it, confirm spans the full dp280 with the full-width
        // background.
        if (showCancel) {
            ViewUtils.show(binding.tvCancel)
            ViewUtils.show(binding.splitLineVertical)
            ViewUtils.setWidth(binding.tvConfirm, resources.getDimension(R.dimen.dp140))
            binding.tvConfirm.setBackgroundResource(R.drawable.dialog_right_btn_bg)
        } else {
            ViewUtils.hide(binding.tvCancel)
            ViewUtils.hide(binding.splitLineVertical)
            ViewUtils.setWidth(binding.tvConfirm, resources.getDimension(R.dimen.dp280))
            binding.tvConfirm.setBackgroundResource(R.drawable.dialog_full_btn_bg)
        }
    }

    // The dialog is dismissed before the callback runs, so the callback executes with the dialog
    // already closing.
    private fun onCancelClick(view: View) {
        dismiss()
        clickCancel()
    }

    private fun onConfirmClick(view: View) {
        dismiss()
        clickConfirm()
    }
}
