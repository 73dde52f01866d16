package com.dorrerix.wechat

import com.dorrerix.metronome.MetronomeApplication
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Keeps the pay parameters of the last created app-pay order, in memory only.
 */
object WXManager {
    var appId = ""
        private set
    var partnerId = ""
        private set
    var prepayId = ""
        private set
    var packageValue = ""
        private set
    var nonceStr = ""
        private set
    var timestamp = ""
        private set
    var sign = ""
        private set

    /**
     * Clears the kept parameters.
     */
    fun reset() {
        save("", "", "", "", "", "", "")
    }

    fun save(
        appId: String,
        partnerId: String,
        prepayId: String,
        packageValue: String,
        nonceStr: String,
        timestamp: String,
        sign: String
    ) {
        this.appId = appId
        this.partnerId = partnerId
        this.prepayId = prepayId
        this.packageValue = packageValue
        this.nonceStr = nonceStr
        this.timestamp = timestamp
        this.sign = sign
    }

    /**
     * Asks WeChat, through its SDK and under the app id kept from the last pay order, to open the
     * released mini program whose original id is userName. Nothing opens without WeChat.
     */
    fun jumpMini(userName: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        WXAPIFactory.createWXAPI(MetronomeApplication.instance, appId).sendReq(req)
    }
}
