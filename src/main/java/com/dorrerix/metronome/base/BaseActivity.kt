package com.dorrerix.metronome.base

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import app.dialog.LoadingDialog

/**
 * The screens' base. With a layout id, the layout is set as the content view in onCreate.
 */
open class BaseActivity : AppCompatActivity {
    constructor() : super()

    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    private val loadingDialog by lazy { LoadingDialog(this) }

    /**
     * Shows the loading dialog over the screen while show is true.
     */
    fun showLoading(show: Boolean) = if (show) loadingDialog.show() else loadingDialog.dismiss()
}
