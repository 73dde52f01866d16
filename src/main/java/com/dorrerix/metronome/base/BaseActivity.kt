package com.dorrerix.metronome.base

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.dorrerix.metronome.R

/**
 * The screens' base. With a layout id, the layout is set as the content view in onCreate.
 */
open class BaseActivity : AppCompatActivity {
    constructor() : super()

    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    private var loadingDialog: Dialog? = null

    /**
     * Fills the title bar that the layout includes (@layout/layout_title): the title, and a back
     * arrow that closes the screen.
     */
    fun initTitle(title: String = "") {
        findViewById<TextView>(R.id.tv_title)?.text = title
        findViewById<View>(R.id.iv_back)?.setOnClickListener { finish() }
    }

    /** Shows or hides a spinner that keeps the screen from taps while a request runs. */
    fun setLoading(loading: Boolean) {
        if (loading && loadingDialog == null) {
            loadingDialog = Dialog(this).apply {
                setContentView(ProgressBar(context))
                setCancelable(false)
                show()
            }
        } else if (!loading) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }
}
