/*
 * Bridges WeChat login between Dart and native code. Dart calls logout or wechatGetCodeByQR
 * through the generated host interface, and results return to Dart through ShareFlutterApi on the
 * same messenger. Activity attach creates the QR helper and subscribes to EventBus; activity
 * detach unsubscribes and stops the helper. QR requests and WechatEvent forwarding therefore work
 * only between those two calls.
 */
package wechatlogin

import flutter.activity.plugin.ActivityTracker
import logging.AppLogger
import com.dorrerix.wechat.WXManager
import event.WechatEvent
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pigeon.WechatPigeonApi
import qrcode.QrCodeCallback
import qrcode.WechatQrCodeHelper

class WechatLoginPigeonImpl(val binaryMessenger: BinaryMessenger) :
    ActivityTracker(),
    WechatPigeonApi.LoginHostApi {

    /**
     * Null until the first activity attach, and replaced with a new helper on each later attach.
     */
    private var qrCodeHelper: WechatQrCodeHelper? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        // Attach and detach must alternate, because EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this)
        qrCodeHelper = WechatQrCodeHelper().apply {
            setCallback(object : QrCodeCallback {
                override fun onError(error: String) {
                    AppLogger.log("dev log wechatGetCodeByQR $error")
                }

                // The image bytes go to Dart unchanged, and the empty lambda discards Dart's
                // reply.
                override fun onCode(imgBuf: ByteArray) {
                    WechatPigeonApi.ShareFlutterApi(binaryMessenger)
                        .sendQrCode(imgBuf) { }
                }
            })
        }

    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        EventBus.getDefault().unregister(this)
        qrCodeHelper?.stop()
    }

    override fun logout() {
        if (WXManager.isInstalled()) {
            WXManager.logout()
        }
    }


    override fun wechatGetCodeByQR() {
        AppLogger.log("dev log wechatGetCodeByQR ===00 ${activity}")
        // Does nothing before the first activity attach, because the helper is still null then.
        qrCodeHelper?.start()
    }

    /**
     * Runs on the main thread and only while this object is registered; each event's payload is
     * forwarded to Dart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WechatEvent) {
        WechatPigeonApi.ShareFlutterApi(binaryMessenger)
            .sendEvent(event.payload) { }
    }

}
