package qrcode

import com.dorrerix.wechat.WXManager
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import java.util.UUID

interface QrCodeCallback {
    fun onError(error: String)

    /** The QR code to scan with WeChat, as image bytes. */
    fun onCode(imgBuf: ByteArray)
}

/**
 * WeChat sign-in by QR code on this device, through the SDK's DiffDev OAuth. It needs the maker's
 * WeChat app id and a signature from its server; without them sign-in is refused before WeChat
 * is asked.
 */
class WechatQrCodeHelper {
    private var callback: QrCodeCallback? = null
    private val oauth = DiffDevOAuthFactory.getDiffDevOAuth()
    private val listener = object : OAuthListener {
        override fun onAuthGotQrcode(path: String?, imgBuf: ByteArray) {
            callback?.onCode(imgBuf)
        }

        override fun onQrcodeScanned() {}

        override fun onAuthFinish(errCode: OAuthErrCode, authCode: String?) {
            if (errCode != OAuthErrCode.WechatAuth_Err_OK) callback?.onError(errCode.toString())
        }
    }

    fun setCallback(callback: QrCodeCallback) {
        this.callback = callback
    }

    /** Made by the maker's server with its WeChat secret, which can't be had here. */
    private val signature = ""

    fun start() {
        if (WXManager.APP_ID.isEmpty() || signature.isEmpty()) {
            callback?.onError("WeChat sign-in is not authorised: no app id or signature")
            return
        }
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        oauth.auth(WXManager.APP_ID, "snsapi_userinfo", UUID.randomUUID().toString(), timestamp, signature, listener)
    }

    fun stop() {
        oauth.stopAuth()
    }
}
