/*
 * Serves the security bridge calls: string and smart-score crypto go through SecurityUtil, and the
 * SMS and account-closing captchas go through SecuritySDK on the tracked activity. Most calls
 * launch a GlobalScope coroutine and reply later through the ResultCallback, but verifyRequest
 * replies before returning.
 */
package app.bridge

import kotlinx.coroutines.launch
import com.dorrerix.securitysdklibrary.SecuritySDK
import com.dorrerix.security.SecurityUtil
import flutter.activity.plugin.ActivityTracker
import kotlinx.coroutines.GlobalScope
import flutter.bridge.ResultCallback
import flutter.bridge.SecurityApi

/**
 * 安全管理
 */
class SecurityPigeonImpl : SecurityApi, ActivityTracker() {

    override fun encryptString(str: String, result: ResultCallback<String?>) {
        GlobalScope.launch {
            result.onResult(SecurityUtil.encryptString(str))
        }
    }

    override fun decryptString(str: String, result: ResultCallback<String?>) {
        GlobalScope.launch {
            result.onResult(SecurityUtil.decryptString(str))
        }
    }

    override fun captchaSMS(
        mobile: String,
        isBind: Boolean,
        result: ResultCallback<String?>
    ) {
        GlobalScope.launch {
            // With no tracked activity this throws, the exception escapes the coroutine, and
            // result is never called.
            val activity = activity!!
            // isBind picks the scene string: true sends "bind" and false sends "sms_code"; the
            // lambda forwards the SDK's answer to result.
            SecuritySDK.doCaptcha(activity, if (isBind) "bind" else "sms_code", {
                result.onResult(it)
            }, mobile)
        }
    }

    override fun destroyAccountKey(result: ResultCallback<String?>) {
        GlobalScope.launch {
            val activity = activity!!
            // Same captcha flow as captchaSMS, but with an empty mobile argument.
            SecuritySDK.doCaptcha(activity, "close_account", {
                result.onResult(it)
            }, "")
        }
    }

    override fun decryptSmartScore(
        bytes: ByteArray,
        result: ResultCallback<ByteArray?>
    ) {
        GlobalScope.launch {
            result.onResult(SecurityUtil.decryptSmartScore(bytes))
        }

    }

    override fun verifyRequest(
        content: String,
        sign: String,
        result: ResultCallback<Boolean>
    ) {
        result.onResult(SecurityUtil.verifyRequest(content, sign))
    }

}
