package com.dorrerix.wechat.eta

import com.dorrerix.metronome.MetronomeApplication
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import payment.PayResult

/**
 * What the pay counter (EtaPayActivity) reaches outside itself.
 */
object EtaPayClient {
    /**
     * Posts the payment's result on the EventBus.
     */
    fun deliver(result: PayResult) {
        EventBus.getDefault().post(result)
    }

    /**
     * Asks WeChat to open the mini program. False when WeChat is not installed or refuses.
     */
    fun openWxApplet(params: WxAppletParams): Boolean {
        val api = WXAPIFactory.createWXAPI(MetronomeApplication.app(), params.applicationId)
        return api.sendReq(WXLaunchMiniProgram.Req().also {
            it.userName = params.userName
            it.path = params.path
            it.miniprogramType = params.type
        })
    }
}
