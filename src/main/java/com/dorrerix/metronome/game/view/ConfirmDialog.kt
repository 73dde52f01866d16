/*
 * Shows a fixed-size message dialog with a confirm button and an optional cancel button. onCreate
 * inflates the layout, fills the texts and wires both buttons. Confirm dismisses the dialog and
 * then runs the confirm callback, while cancel only dismisses.
 */
package com.dorrerix.metronome.game.view

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.DialogConfirmBinding
import app.util.DialogUtils
import com.dorrerix.base.utils.setVisible

class ConfirmDialog(
    context: Context,
    val title: String,
    val cancelText: String? = "取消",
    val confirmText: String = "确定",
    val hasCancel: Boolean = true,
    val confirm: () -> Unit = {}
) : AppCompatDialog(context, R.style.AppTheme_FixedSy) {

    lateinit var binding: DialogConfirmBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogConfirmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        DialogUtils.setWindowSize(this, context.resources.getDimension(R.dimen.dialog_width), context.resources.getDimension(R.dimen.dialog_height))
        // Touching outside the dialog does nothing, so the user has to press a button.
        setCanceledOnTouchOutside(false)
        binding.tvContent.text = title
        binding.cancelBtn.text = cancelText
        binding.cancelBtn.setVisible(hasCancel)
        binding.cancelBtn.setOnClickListener(::onCancelClick)
        binding.confirmBtn.text = confirmText
        binding.confirmBtn.setOnClickListener(::onConfirmClick)
    }

    private fun onConfirmClick(view: View) {
        // The dialog is dismissed before the callback runs, so it is already closed whatever the
        // callback does.
        dismiss()
        confirm()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }
}
