package com.dorrerix.wechat

import android.app.Activity
import com.dorrerix.metronome.MetronomeApplication
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import logging.AppLogger

/**
 * Keeps the pay parameters of the last created app-pay order, in memory only, and hands them to
 * WeChat.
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

    /** The maker's WeChat app id can't be had here, so the SDK runs without one. */
    const val APP_ID = ""

    val wxApi: IWXAPI by lazy { WXAPIFactory.createWXAPI(MetronomeApplication.instance, APP_ID, true) }

    fun isInstalled(): Boolean = wxApi.isWXAppInstalled

    fun logout() = wxApi.unregisterApp()

    fun launchMiniProgram(ghId: String, path: String) {
        wxApi.sendReq(WXLaunchMiniProgram.Req().apply {
            userName = ghId
            this.path = path
        })
    }

    /** Opens the released mini program whose original id is userName, at its home page. */
    fun jumpMini(userName: String) = launchMiniProgram(userName, "")

    /** Opens the customer service chat of corpId at url. */
    fun openBusinessView(activity: Activity, corpId: String, url: String) {
        wxApi.sendReq(WXOpenCustomerServiceChat.Req().apply {
            this.corpId = corpId
            this.url = url
        })
    }

    /**
     * Sends the kept parameters as WeChat's pay request. False when WeChat is not installed or
     * refuses it; WeChat itself reports how the payment ended.
     */
    fun sendPayReq(context: Context): Boolean {
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        api.registerApp(appId)
        val sent = api.sendReq(PayReq().also {
            it.appId = appId
            it.partnerId = partnerId
            it.prepayId = prepayId
            it.packageValue = packageValue
            it.nonceStr = nonceStr
            it.timeStamp = timestamp
            it.sign = sign
        })
        log("WXManager sendPayReq prepayId: $prepayId sent: $sent")
        return sent
    }

    fun log(msg: String) {
        AppLogger.log(msg)
    }
}
