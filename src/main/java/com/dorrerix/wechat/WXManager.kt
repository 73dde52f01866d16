package com.dorrerix.wechat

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
}
