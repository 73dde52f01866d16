/*
 * Sets up the about screen. It applies a status bar with dark font, fills in the app name and
 * version, and makes rows open WebViewActivity with a URL extra or open InstrumentActivity.
 * Double-clicking the icon shows the user id in a toast and copies it to the clipboard. The
 * instrument name is filled in onStart rather than onCreate, so it is read again each time the
 * screen becomes visible.
 */
package com.dorrerix.metronome.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import com.gyf.immersionbar.ImmersionBar
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.copyToClipboard
import com.dorrerix.base.utils.setDoubleOnClickListener
import com.dorrerix.base.utils.toast
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.utils.UserUtil

class AboutActivity : BaseActivity(R.layout.activity_about) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置statusBar颜色
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true)
            .init()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_name).apply { text = getString(R.string.app_name) }

        findViewById<TextView>(R.id.tv_version).apply {
            // If no version is stored under "key_version", the empty default leaves the label
            // showing just "V".
            text = "V" + BaseValue.get("key_version", "")
        }

        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            startActivity(
                Intent(this, WebViewActivity::class.java).apply {
                    // Each web row starts the same activity and differs only in the string passed
                    // under "extra_web_url".
                    putExtra("extra_web_url", "https://agreement.example/s/b1b48b95-605d-453c-bb13-73adae51cf42")
                }
            )
        }

        findViewById<TextView>(R.id.tv_privacy_agreement).setOnClickListener {
            startActivity(
                Intent(this, WebViewActivity::class.java).apply {
                    putExtra("extra_web_url", "https://agreement.example/s/ea6de3db-7b96-4d14-9569-676bfa97e3df")
                }
            )
        }

        findViewById<TextView>(R.id.tv_feedback).setOnClickListener {
            startActivity(
                Intent(this, WebViewActivity::class.java).apply {
                    putExtra("extra_web_url", "https://feedback.example/j/bp6e9v")
                }
            )
        }

        findViewById<TextView>(R.id.instrument_bg).setOnClickListener {
            startActivity(
                Intent(this, InstrumentActivity::class.java)
            )
        }

        findViewById<ImageFilterView>(R.id.iv_icon).setDoubleOnClickListener {
            // With no user, or a user with a null id, the toast shows an empty id and an empty
            // string is copied.
            val userId = UserUtil.getUser()?.userId ?: ""
            toast("用户id:$userId")
            copyToClipboard(userId)
        }

    }

    override fun onStart() {
        super.onStart()
        // The label is cleared to empty when there is no user or the user has no instrument name.
        findViewById<TextView>(R.id.tv_instrument).text =
            UserUtil.getUser()?.instrumentName ?: ""
    }
}
