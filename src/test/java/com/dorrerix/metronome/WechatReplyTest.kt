package com.dorrerix.metronome

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorrerix.metronome.ui.VipActivity
import com.dorrerix.metronome.wxapi.WXEntryActivity
import com.dorrerix.metronome.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * WeChat's replies, started as WeChat starts them: the pay reply reaches the VIP page, the others
 * reach Dart.
 */
@RunWith(RobolectricTestRunner::class)
class WechatReplyTest {
    private val server = StubServer.start(0)
    private val driver = ScreenDriver()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        System.setProperty("metronome.base_url", server.baseUrl())
        storeTouristLogin()
    }

    @After
    fun tearDown() {
        driver.destroyAll()
        server.stop()
        stopKoin()
    }

    /** WeChat's answer: the SDK's own response bundle, sent to [entry] through the SDK's own channel. */
    private fun reply(entry: Class<out Activity>, resp: BaseResp): Activity {
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            content = "weixin://sendresp?appid="
            bundle = Bundle().also {
                resp.toBundle(it)
                it.putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
        })
        return driver.launch(entry, shadowOf(app).nextStartedActivity).also { driver.settle() }
    }

    @Test
    fun aPaidReplyTurnsTheOpenVipPageToMemberAndAFailedOneChangesNothing() {
        val vip = driver.launch(VipActivity::class.java)
        driver.settle()
        driver.click(R.id.yearBtn)
        server.markPaid(server.orders().single().split(" ")[0])
        val expiry = vip.findViewById<TextView>(R.id.expireTime)!!

        assertTrue(reply(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }).isFinishing)
        assertEquals(View.GONE, expiry.visibility)

        reply(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals(View.VISIBLE, expiry.visibility)
        val end = Calendar.getInstance().apply { add(Calendar.MONTH, 12) }.time
        assertEquals(SimpleDateFormat("yyyy/MM/dd到期").format(end), expiry.text.toString())
    }

    @Test
    fun aMiniProgramReplyReachesDartAsItsMessageAndAnotherAsItsErrorCode() {
        val main = driver.launch(MainActivity::class.java)
        val heard = DartSide(main.engine.dartExecutor).listen("dev.flutter.pigeon.flutter_sdk_wechat.ShareFlutterApi.sendEvent")

        reply(WXEntryActivity::class.java, WXLaunchMiniProgram.Resp().apply { extMsg = "opened from the ad" })
        reply(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals(listOf(listOf("opened from the ad"), listOf("-2")), heard)
    }
}
