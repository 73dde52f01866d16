package com.dorrerix.wechat

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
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
