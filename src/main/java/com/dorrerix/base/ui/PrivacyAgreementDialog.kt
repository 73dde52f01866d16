package com.dorrerix.base.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.dorrerix.base.R

/**
 * Asks the user to accept the user agreement and the privacy policy before using the app. It
 * cannot be dismissed by back or an outside touch: it closes only through agree or disagree.
 * Each handler does nothing until set.
 */
class PrivacyAgreementDialog(context: Context) : Dialog(context, R.style.tips_dialog) {
    private var appName = ""
    private var clickUserAgreement: () -> Unit = {}
    private var clickPrivacyAgreement: () -> Unit = {}
    private var disagree: () -> Unit = {}
    private var agree: () -> Unit = {}

    fun setAppName(appName: String) {
        this.appName = appName
    }

    fun setClickUserAgreement(click: () -> Unit) {
        clickUserAgreement = click
    }

    fun setClickPrivacyAgreement(click: () -> Unit) {
        clickPrivacyAgreement = click
    }

    fun setDisagree(click: () -> Unit) {
        disagree = click
    }

    fun setAgree(click: () -> Unit) {
        agree = click
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_agreement)
        setCancelable(false)
        findViewById<TextView>(R.id.tv_content).text =
            context.getString(R.string.privacy_agreement_content, appName)
        // The links leave the dialog open, so it is still there when the page is closed.
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener { clickUserAgreement() }
        findViewById<TextView>(R.id.tv_privacy_agreement).setOnClickListener { clickPrivacyAgreement() }
        findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            dismiss()
            disagree()
        }
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            dismiss()
            agree()
        }
    }
}
