package com.dorrerix.metronome.wxapi

import android.app.Activity
import android.os.Bundle
import com.dorrerix.base.event.WXPayEvent
import com.dorrerix.wechat.WXManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import event.WechatEvent
import org.greenrobot.eventbus.EventBus

/**
 * WeChat starts this screen with its reply to the app's requests (mini program launch, share,
 * business view). The reply is posted on the EventBus and the screen closes at once: a pay reply
 * as a WXPayEvent, for the VIP page, any other as a WechatEvent, for Dart.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXManager.wxApi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        EventBus.getDefault().post(
            if (resp is PayResp) WXPayEvent(resp.errCode == BaseResp.ErrCode.ERR_OK)
            // A mini program's reply is its extMsg; any other reply, or one with no extMsg, its errCode.
            else WechatEvent((resp as? WXLaunchMiniProgram.Resp)?.extMsg ?: resp.errCode.toString())
        )
    }
}
