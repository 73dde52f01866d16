/*
 * Runs a login screen with two routes: a phone-plus-SMS-code form and a carrier one-key login
 * driven by PhoneNumberAuthHelper. onCreate builds the agreement text and wires the buttons, then
 * starts a coroutine that fetches an auth key over the network, decrypts it, configures the
 * helper's custom layout and UI, and runs an environment check. When that check reports success,
 * oneKeyLogin swaps in a new listener and requests a login token, which is passed to
 * LoginViewModel. The SMS route runs a security captcha before the view model sends a code, after
 * which a 60-second countdown locks the send button. Both routes end in loginSuccess, and each
 * getInstance call reassigns the shared authHelper field.
 */
package com.dorrerix.metronome.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.buildSpannedString
import androidx.lifecycle.lifecycleScope
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.dorrerix.base.utils.closeKeyboard
import com.dorrerix.base.utils.isMobile
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.toColor
import com.dorrerix.base.utils.toast
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.base.LoginViewModel
import com.dorrerix.metronome.utils.UMengEvent
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.network.CommonNetwork
import com.dorrerix.securitysdklibrary.SecuritySDK
import com.dorrerix.securitysdklibrary.listeners.SecuritySDKListener
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.delay
import timber.log.Timber

class LoginActivity : BaseActivity(R.layout.activity_login) {

    val viewModel: LoginViewModel by viewModels()
    /**
     * Stays null until the coroutine in initOneKeyLogin finishes, so the safe calls in
     * loginSuccess and the close buttons do nothing before then.
     */
    var authHelper: PhoneNumberAuthHelper? = null

    private val umengPath = "my"
    /**
     * Lazy, so VIP status is read once, at the first access in onCreate. loginSuccess reuses that
     * same value even if logging in changes the status.
     */
    private val umengType: String by lazy {
        if (UserUtil.isVip()) {
            "member"
        } else {
            "nomember"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = Color.BLACK

        initView()
        initClick()
        // Runs last so the SMS form is already usable while the auth key is being fetched.
        initOneKeyLogin()
        UMengEvent(
            this,
            "Login",
            mapOf(
                "Path" to umengPath,
                "Type" to umengType
            )
        )
    }

    /**
     * The order matters: the key must be fetched and decrypted before setAuthSDKInfo, and the UI
     * and layout must be set before checkEnvAvailable can lead to oneKeyLogin opening the page.
     */
    private fun initOneKeyLogin() {
        lifecycleScope.launchSafe {
            val authKey = CommonNetwork.getAuthKey()

            val authKeyDecrypted = SecuritySDK.decrypt(authKey)

            // This listener only handles the environment check result. oneKeyLogin registers its
            // own listener before it asks for a token.
            authHelper = PhoneNumberAuthHelper.getInstance(this@LoginActivity, object : TokenResultListener {
                override fun onTokenSuccess(s: String) {
                    Timber.d("onKeyLogin onTokenSuccess: $s")

                    val tokenRet = TokenRet.fromJson(s)
                    // Environment check passed: open the one-key login page
                    if (tokenRet.code == "600024") {
                        // The environment check may be the first step toward opening the page, so
                        // oneKeyLogin is called straight from the SDK callback.
                        oneKeyLogin()
                    }
                }

                override fun onTokenFailed(s: String) {
                }
            })

            authHelper?.let { authHelper ->

                authHelper.removeAuthRegisterXmlConfig()
                authHelper.addAuthRegisterXmlConfig(
                    AuthRegisterXmlConfig.Builder()
                        .setLayout(R.layout.activity_login_one_key, object : AbstractPnsViewDelegate() {
                            // Wires the views inside the SDK-hosted layout. The back text only
                            // closes the SDK page and returns to the SMS form, while the close
                            // icon also finishes this activity.
                            override fun onViewCreated(view: View) {
                                view.findViewById<TextView>(R.id.tv_back_reset).setOnClickListener {
                                    this@LoginActivity.authHelper?.quitLoginPage()
                                }

                                view.findViewById<AppCompatImageView>(R.id.closeBtn).setOnClickListener {
                                    this@LoginActivity.authHelper?.quitLoginPage()
                                    finish()
                                }
                            }
                        }).build()
                )

                authHelper.setAuthUIConfig(
                    AuthUIConfig.Builder()
                        .setStatusBarColor(Color.BLACK)
                        .setNavHidden(true)
                        .setLogoHidden(true)
                        .setSloganHidden(true)
                        .setLightColor(false)
                        .setSwitchAccHidden(true)
                        .setWebNavColor(Color.WHITE)
                        .setWebNavTextColor(Color.parseColor("#333333"))
                        .setWebNavTextSize(16)
                        .setWebNavReturnImgPath("title_back")
                        .setNumberSize(24)
                        .setNumFieldOffsetY(333)
                        .setNumberColor(Color.parseColor("#FFFFFF"))
                        .setLogBtnText("本机号码一键登录")
                        .setLogBtnTextColor(Color.WHITE)
                        .setLogBtnTextSize(17)
                        .setLogBtnHeight(50)
                        .setLogBtnMarginLeftAndRight(28)
                        .setLogBtnOffsetY(380)
                        .setLogBtnBackgroundPath("login_btn_bg")
                        .setPrivacyOffsetY(535)
                        .setVendorPrivacyPrefix("《")
                        .setVendorPrivacySuffix("》")
                        .setAppPrivacyOne("《用户协议》", "https://legal.example/s/b1b48b95-605d-453c-bb13-73adae51cf42")
                        .setAppPrivacyTwo("《隐私协议》", "https://legal.example/s/ea6de3db-7b96-4d14-9569-676bfa97e3df")
                        .setAppPrivacyColor(Color.parseColor("#777A97"), ContextCompat.getColor(this@LoginActivity, R.color.privacyColor))
                        .setProtocolGravity(Gravity.CENTER_VERTICAL)
                        .setPrivacyTextSize(12)
                        .setPrivacyMargin(28)
                        .setCheckBoxWidth(16)
                        .setCheckBoxHeight(16)
                        .setCheckedImgPath("checkbox_on_nor")
                        .setUncheckedImgPath("checkbox_off_nor")
                        .setProtocolGravity(Gravity.LEFT)
                        .create()
                )

                authHelper.reporter.setLoggerEnable(true)

                // Uses the decrypted key from above. The next call then starts the check whose
                // result reaches the listener registered just before.
                authHelper.setAuthSDKInfo(authKeyDecrypted)
                authHelper.checkEnvAvailable(2)
            }
        }
    }

    /**
     * Also reached from tvSwitch, so it can run without the environment check having reported
     * success first.
     */
    fun oneKeyLogin() {
        authHelper = PhoneNumberAuthHelper.getInstance(this, object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                Timber.d("onKeyLogin onTokenSuccess1: $s")
                val tokenRet = TokenRet.fromJson(s)
                // Only a 600000 result carries a token that is handed on. The view model exchanges
                // it and calls loginSuccess when it is done.
                when (tokenRet.code) {
                    "600000" -> {
                        val token = tokenRet.token
                        viewModel.oneKeyLogin(token, ::loginSuccess)
                    }
                }
            }

            override fun onTokenFailed(s: String) {
                Timber.d("onKeyLogin onTokenFailed1: $s")
                val tokenRet = TokenRet.fromJson(s)
                when (tokenRet.code) {
                    "700000" -> {
                        finish()
                    }
                    else -> {
                        toast(tokenRet.msg)
                    }
                }
            }
        })
        // The second argument is a timeout, and the result arrives through the listener set just
        // above.
        authHelper?.getLoginToken(this, 5000)
    }

    private fun initClick() {
        sendBtn.setSafeOnClickListener {
            val phone = etPhone.text.toString().trim()
            // An invalid number stops here with a toast, before any captcha or network call.
            if (phone.isMobile()) {
                setLoading(true)
                SecuritySDK.doCaptcha(this, "sms_code", object : SecuritySDKListener {
                    override fun success(ticket: String) {
                        // The trailing lambda clears the loading state after a 100 ms delay.
                        // sendCaptchaSuccess also clears it itself.
                        viewModel.sendCaptcha(phone, ticket, ::sendCaptchaSuccess) {
                            lifecycleScope.launchSafe {
                                delay(100)
                                setLoading(false)
                            }
                        }
                    }
                }, phone)
            } else {
                toast("请输入正确手机号")
            }
        }

        loginBtn.setSafeOnClickListener {
            // The agreement checkbox is checked before the code, so an empty code with an
            // unchecked box shows only the agreement message.
            if (!checkbox.isChecked) {
                toast("请同意服务条款")
                return@setSafeOnClickListener
            }

            val captcha: String = etCaptcha.text.toString().trim()
            if (captcha.isEmpty()) {
                toast("验证码为空")
                return@setSafeOnClickListener
            }

            // Only the code is passed. The phone number is not sent again from here.
            viewModel.login(captcha, ::loginSuccess)
        }

        tvSwitch.setOnClickListener {
            oneKeyLogin()
        }

        ivBg.setOnClickListener {
            closeKeyboard()
        }
    }

    /**
     * Shared end point for the SMS and one-key routes. It records a count event with the same path
     * and type tags as the event in onCreate.
     */
    fun loginSuccess() {
        toast("绑定成功")

        UMengEvent(
            this,
            "LoginCount",
            mapOf(
                "Path" to umengPath,
                "Type" to umengType
            )
        )

        // Closes the SDK page if it is open. On the SMS route authHelper may still be null, and
        // then nothing happens.
        authHelper?.quitLoginPage()

        finish()
    }

    fun sendCaptchaSuccess() {
        //验证码发送成功了

        //发起60秒倒计时
        sendBtn.isEnabled = false

        setLoading(false)

        lifecycleScope.launchSafe {
            // The label counts down from "60s" at i=0 to "1s" at i=59. After the final one-second
            // delay the label text and the enabled state come back, about 60 s after the send.
            for (i in 0 until 60) {
                sendBtn.text = "${60 - i}s"
                delay(1000)
                if (i == 59) {
                    sendBtn.text = "发送"
                    sendBtn.isEnabled = true
                }
            }
        }
    }

    private fun initView() {
        closeBtn.setOnClickListener {
            finish()
        }

        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        // Each link span runs from the length before its text is appended to the length after.
        // "我已同意" has four characters, so the first span covers [4,8). "和" then takes index 8, so
        // the second span covers [9,13).
        val spannableString = buildSpannedString {

            var start: Int
            append("我已同意")
            start = length
            append("用户协议")
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.launch(this@LoginActivity, "https://legal.example/s/b1b48b95-605d-453c-bb13-73adae51cf42")
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Both links drop the underline, but each gets its own color. The first uses a
                    // fixed hex value and the second uses the privacyColor resource.
                    ds.color = "#FFC10F".toColor()
                    ds.isUnderlineText = false
                }
            }, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            append("和")
            start = length
            append("隐私政策")
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.launch(this@LoginActivity, "https://legal.example/s/ea6de3db-7b96-4d14-9569-676bfa97e3df")
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(this@LoginActivity, R.color.privacyColor)
                    ds.isUnderlineText = false
                }
            }, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        tvPrivacy.text = spannableString
    }

}
