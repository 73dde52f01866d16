package com.dorrerix.wechat.qrcore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity

/**
 * Shows a QR-code order: its order number and the code url as text, to be paid from another
 * device. The close button only leaves; the paid state comes from WXPay's polling.
 */
class QRCodePayActivity : BaseActivity(R.layout.activity_qr_code_pay) {
    companion object {
        private const val EXTRA_CODE_URL = "extra_code_url"
        private const val EXTRA_ORDER_NO = "extra_order_no"

        /**
         * Opens the screen; from a context that is no activity, in a new task.
         */
        fun start(context: Context, codeUrl: String, orderNo: String) {
            context.startActivity(Intent(context, QRCodePayActivity::class.java).apply {
                putExtra(EXTRA_CODE_URL, codeUrl)
                putExtra(EXTRA_ORDER_NO, orderNo)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras show as empty.
        findViewById<TextView>(R.id.orderNo).text = "订单号：" + (intent.getStringExtra(EXTRA_ORDER_NO) ?: "")
        findViewById<TextView>(R.id.codeUrl).text = intent.getStringExtra(EXTRA_CODE_URL) ?: ""
        findViewById<View>(R.id.qrCloseBtn).setOnClickListener {
            finish()
        }
    }
}
