/*
 * Checks the VIP page and its payment paths (WeChat app pay, a WeChat QR code, the Eta counter
 * page and Alipay) against a StubServer, where each order stays unpaid until a test calls
 * markPaid. Before each test the base URL is pointed at the server and a tourist login is stored,
 * so the order calls carry a token. Tests either drive VipActivity through ScreenDriver or call
 * WXPay and AliPay directly. They read server.orders() to see what was ordered, then poll the UI
 * or an EventBus subscriber until a paid state shows up. waitUntil caps those polls at 15 seconds
 * of real time.
 */
package com.dorrerix.metronome

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.pay.AliPay
import com.dorrerix.metronome.ui.VipActivity
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.wechat.WXManager
import com.dorrerix.wechat.WXPay
import com.dorrerix.wechat.eta.EtaPayActivity
import com.dorrerix.wechat.qrcore.QRCodePayActivity
import com.dorrerix.metronome.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import payment.PayResult
import stubs.server.StubServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date

/**
 * The VIP page and its payments against the stand-in server, where an order stays unpaid until
 * the test marks it paid.
 */
@RunWith(RobolectricTestRunner::class)
class VipPageTest {
    /**
     * One server and one driver per test, since JUnit builds a new instance for each test method.
     */
    private val server = StubServer.start(0)
    private val driver = ScreenDriver()

    @Before
    fun logIn() {
        System.setProperty("metronome.base_url", server.baseUrl())
        // Needs the base URL set first, because this login call goes to this test's server.
        storeTouristLogin()
    }

    @After
    fun tearDown() {
        // Screens are destroyed before the server stops, so any polling a screen runs ends while
        // its server still answers.
        driver.destroyAll()
        server.stop()
        stopKoin()
    }

    @Test
    fun showsGoodsAndStateAndBuyingLeavesTheOrderUnpaid() {
        val vip = driver.launch(VipActivity::class.java)
        driver.settle()
        // Both goods' prices come from the server; expireTime stays hidden because the tourist is
        // not a member.
        assertEquals("¥98.0/一年", vip.text(R.id.yearBtn))
        assertEquals("¥68.0/半年", vip.text(R.id.halfYearBtn))
        assertEquals(View.GONE, vip.findViewById<View>(R.id.expireTime)!!.visibility)

        driver.click(R.id.halfYearBtn)
        val order = server.orders().single().split(" ")
        assertEquals(listOf("vip_half_year", "wxpay", "unpaid"), order.drop(1))
        // The order's pay parameters were kept for WeChat, which is not installed: nothing pays.
        assertTrue(WXManager.prepayId.startsWith("wx"))
        // A second settle lets whatever follows the order run out; the button is enabled again and
        // the user is still not a member.
        driver.settle()
        assertTrue(vip.findViewById<View>(R.id.halfYearBtn)!!.isEnabled)
        assertFalse(UserUtil.isVip())
    }

    @Test
    fun qrCodeOrderPaidByTheTestTurnsThePageToMember() {
        val vip = driver.launch(VipActivity::class.java)
        driver.settle()
        val pay = WXPay()
        val observer = pay.QrCorePayLifecycleObserver()
        // createOrder suspends, so it runs blocking on the test thread; its orderNo ties together
        // the QR screen, the server's order and markPaid.
        val orderNo = runBlocking { pay.createOrder("vip_year", "wxpay", "") }.orderNo
        runBlocking { pay.payWithQrCore(vip, vip, observer, orderNo, "") }
        // A longer quiet window of 3500 ms gives the QR activity time to open and the page's poll
        // time to run at least once before the checks below.
        driver.settle(3500)
        val qr = driver.current as QRCodePayActivity
        assertEquals("订单号：$orderNo", qr.text(R.id.orderNo))
        assertTrue(qr.text(R.id.codeUrl).startsWith("weixin://wxpay/bizpayurl?pr="))
        // Polled at least once and still unpaid.
        assertEquals(View.GONE, vip.findViewById<View>(R.id.expireTime)!!.visibility)

        server.markPaid(orderNo)
        // markPaid alone does not redraw the page; waitUntil idles the main looper until a later
        // poll makes expireTime visible.
        waitUntil { vip.findViewById<View>(R.id.expireTime)!!.visibility == View.VISIBLE }
        // The expected expiry is twelve months from now, in the same pattern the page uses.
        val end = Calendar.getInstance().apply { add(Calendar.MONTH, 12) }.time
        assertEquals(SimpleDateFormat("yyyy/MM/dd到期").format(end), vip.text(R.id.expireTime))
        assertEquals("已开通", vip.text(R.id.yearBtn))
        assertFalse(vip.findViewById<View>(R.id.halfYearBtn)!!.isEnabled)
        assertTrue(UserUtil.isVip())
        // A null timer on the observer shows the QR poll stopped once payment was seen.
        assertEquals(null, observer.timer)
    }

    @Test
    fun weChatsPaidReplyTurnsTheOpenPageToMemberAndAFailedOneChangesNothing() {
        val vip = driver.launch(VipActivity::class.java)
        driver.settle()
        // The server marks the order paid before any reply arrives, so only the reply's error code
        // decides whether the page refreshes.
        driver.click(R.id.yearBtn)
        server.markPaid(server.orders().single().split(" ")[0])
        // reply() sends a PayResp with the given error code through the WeChat SDK's channel to
        // WXPayEntryActivity, settles, and returns that entry activity.
        fun reply(errCode: Int) = driver.launch(WXPayEntryActivity::class.java,
            wechatReply(WXPayEntryActivity::class.java, PayResp().apply { this.errCode = errCode })).also { driver.settle() }

        // A cancel finishes the entry screen and leaves the page unchanged, even though the server
        // already holds the order as paid.
        assertTrue(reply(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing)
        assertEquals(View.GONE, vip.findViewById<View>(R.id.expireTime)!!.visibility)
        // Only ERR_OK makes the open page fetch its state again and show the expiry.
        reply(BaseResp.ErrCode.ERR_OK)
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.expireTime)!!.visibility)
        val end = Calendar.getInstance().apply { add(Calendar.MONTH, 12) }.time
        assertEquals(SimpleDateFormat("yyyy/MM/dd到期").format(end), vip.text(R.id.expireTime))
    }

    @Test
    fun fewerThanTwoGoodsShowNeitherGoodsNorState() {
        // A paid year order makes the user a member, and withdrawing the half-year good leaves
        // one; with fewer than two goods the page shows neither prices nor the expiry, despite the
        // membership.
        server.markPaid(runBlocking { WXPay().createOrder("vip_year", "wxpay", "") }.orderNo)
        server.withdrawGoods("vip_half_year")
        val vip = driver.launch(VipActivity::class.java)
        driver.settle()
        assertEquals("", vip.text(R.id.yearBtn))
        assertEquals(View.GONE, vip.findViewById<View>(R.id.expireTime)!!.visibility)
        // Tapping the empty year button places no order, so the count stays at the one made above.
        driver.click(R.id.yearBtn)
        assertEquals(1, server.orders().size)
    }

    @Test
    fun etaCounterLoadsItsPagePollsAndDeliversOneResult() {
        // A plain object serves as an EventBus subscriber through its @Subscribe method; the
        // finally block unregisters it from the default bus so it does not stay registered into
        // later tests.
        val results = mutableListOf<PayResult>()
        val collector = object {
            @Subscribe
            fun on(result: PayResult) {
                results.add(result)
            }
        }
        EventBus.getDefault().register(collector)
        try {
            // Started without extras, the Eta screen posts a single result with status 1101, and
            // it is destroyed straight away.
            Robolectric.buildActivity(EtaPayActivity::class.java).setup().destroy()
            assertEquals(listOf("1101"), results.map { it.resultStatus })
            results.clear()

            val orderNo = runBlocking { WXPay().createOrder("vip_year", "wxpay", "") }.orderNo
            val counterUrl = server.baseUrl() + "/counter/$orderNo"
            // The counter URL, the order number and the Eta base URL all point at this test's
            // server.
            val controller = Robolectric.buildActivity(EtaPayActivity::class.java, Intent()
                .putExtra("eta_counter_url", counterUrl)
                .putExtra("eta_order_no", orderNo)
                .putExtra("eta_base_url", server.baseUrl() + "/eta")).setup()
            val eta = controller.get()
            // The WebView has already loaded the counter URL by the end of setup.
            assertEquals(counterUrl, shadowOf(eta.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            // 2500 ms of settling lets the screen poll while the order is unpaid, and no result
            // may be posted in that time.
            driver.settle(2500)
            assertEquals(listOf<PayResult>(), results)

            server.markPaid(orderNo)
            // After markPaid a poll posts the result and finishes the screen; the single 9000
            // after destroy shows that destroying it adds no second result.
            waitUntil { results.isNotEmpty() }
            assertTrue(eta.isFinishing)
            controller.pause().stop().destroy()
            assertEquals(listOf("9000"), results.map { it.resultStatus })
        } finally {
            EventBus.getDefault().unregister(collector)
        }
    }

    @Test
    fun aliPayOrdersThroughTheServerAndReturnsTheSdkResult() {
        val vip = driver.launch(VipActivity::class.java)
        // AliPay.pay suspends while the server order is placed and the SDK answers.
        val result = runBlocking { AliPay(vip).pay("vip_year", "") }
        assertEquals(listOf("vip_year", "alipay_app", "unpaid"), server.orders().single().split(" ").drop(1))
        // The SDK answered (here without Alipay installed), and not as paid.
        assertTrue(result.resultStatus.isNotEmpty())
        assertFalse(result.isSuccess)
    }

    /**
     * The !! makes a missing view fail the test instead of reading as empty text.
     */
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Polls a condition set by main-looper work and by network threads: each round runs 100 ms of
     * looper time, then sleeps 20 ms of real time so background calls can land, and the assert
     * fails the test once 15 s of wall-clock time have passed.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
