/*
 * Implements the WeChat share operations that Dart can call. Each one decodes any image bytes into
 * a Bitmap and hands off to WechatShareHelper or WXManager. Most methods first return silently
 * when no activity is tracked, then show a toast and return when WeChat is not installed. The two
 * image-sharing methods skip the activity check. Only isWechatInstalled and launchMiniProgram
 * answer Dart through a callback; the other methods return nothing.
 */
package wechatlogin

import flutter.activity.plugin.ActivityTracker
import android.graphics.BitmapFactory
import com.dorrerix.wechat.WXManager
import pigeon.WechatPigeonApi
import prefs.PrefsManager
import share.WechatShareHelper
import app.util.ToastUtil

class WechatShareApi: ActivityTracker(), WechatPigeonApi.ShareHostApi {

    override fun isWechatInstalled(callback: WechatPigeonApi.Reply<Boolean>?) {
        // With a null callback the result is dropped, and this check needs no tracked activity.
        callback?.reply(WXManager.isInstalled())
    }

    override fun shareWebpageToTimeline(
        url: String,
        title: String,
        content: String,
        bs: ByteArray?
    ) {
        if (currentActivity == null) return

        if (!WXManager.isInstalled()) {
            currentActivity?.let {
                ToastUtil.show(it, "请先安装微信")
            }
            return
        }

        // With no bytes, the default icon from PrefsManager is decoded; otherwise the whole array
        // is decoded. BitmapFactory yields null for an empty or undecodable array, and that null
        // is passed on.
        val bitmap = if(bs == null) BitmapFactory.decodeResource(currentActivity!!.resources, PrefsManager.getDefaultIconResId()) else BitmapFactory.decodeByteArray(bs, 0 , bs.size);
        // The trailing false here, as in every timeline method, contrasts with the true passed by
        // every session method.
        WechatShareHelper.shareWebpage(url, title, content, bitmap, false)
    }

    override fun shareImageToSession(image: ByteArray) {
        if (!WXManager.isInstalled()) {
            currentActivity?.let {
                ToastUtil.show(it, "请先安装微信")
            }
            return
        }

        // No activity check comes before this, so the helper is reached even when no activity is
        // tracked, as long as WeChat is installed.
        val bitmap = BitmapFactory.decodeByteArray(image, 0 , image.size);
        WechatShareHelper.shareImage(bitmap, true)
    }

    override fun shareMiniProgram(url: String, miniId: String, path: String, bs: ByteArray?, title: String) {
        if (currentActivity == null) return

        if (!WXManager.isInstalled()) {
            currentActivity?.let {
                ToastUtil.show(it, "请先安装微信")
            }
            return
        }
        // Same fallback as the webpage methods: the default icon is used when no bytes are given.
        val bitmap = if(bs == null) BitmapFactory.decodeResource(currentActivity!!.resources, PrefsManager.getDefaultIconResId()) else BitmapFactory.decodeByteArray(bs, 0 , bs.size);
        // The arguments are reordered, so title goes ahead of the bitmap in the helper call.
        WechatShareHelper.shareMiniProgram(url, miniId, path, title, bitmap)
    }

    /**
     * The callback is answered once, after a launch or an early return.
     */
    override fun launchMiniProgram(appId: String, ghId: String, path: String, callback: WechatPigeonApi.Reply<Void?>?) {
        if (currentActivity == null) {
            callback?.reply(null)
            return
        }

        if (!WXManager.isInstalled()) {
            currentActivity?.let {
                ToastUtil.show(it, "请先安装微信")
            }
            callback?.reply(null)
            return
        }
        WXManager.launchMiniProgram(ghId, path)
        // Null is the only reply on every path, so Dart cannot tell a launch from an early return.
        callback?.reply(null)
    }

    override fun openBusinessView(corpId: String, url: String) {
        if (currentActivity == null) return
        if (!WXManager.isInstalled()) {
            currentActivity?.let {
                ToastUtil.show(it, "请先安装微信")
            }
            return
        }
        // Unlike the share methods, this one passes the activity itself to WXManager, which is why
        // the null check above is needed.
        WXManager.openBusinessView(currentActivity!!, corpId, url)

    }


    override fun shareTextToSession(text: String){
        if (currentActivity == null) return

        if (!WXManager.isInstalled()) {
            currentActivity?.let {
                ToastUtil.show(it, "请先安装微信")
            }
            return
        }
        WechatShareHelper.shareText(text, true)
    }

    override fun shareTextToTimeline(text: String) {
        if (currentActivity == null) return

        if (!WXManager.isInstalled()) {
            currentActivity?.let {
                ToastUtil.show(it, "请先安装微信")
            }
            return
        }
        WechatShareHelper.shareText(text, false)
    }

    override fun shareWebpageToSession(
        url: String,
        title: String,
        content: String,
        bs: ByteArray?
    ) {
        if (currentActivity == null) return
        if (!WXManager.isInstalled()) {
            currentActivity?.let {
                ToastUtil.show(it, "请先安装微信")
            }
            return
        }
        val bitmap = if(bs == null) BitmapFactory.decodeResource(currentActivity!!.resources, PrefsManager.getDefaultIconResId()) else BitmapFactory.decodeByteArray(bs, 0 , bs.size);
        // Identical to the timeline variant except for the true flag.
        WechatShareHelper.shareWebpage(url, title, content, bitmap, true)

    }

    override fun shareImageToTimeline(image: ByteArray) {
        if (!WXManager.isInstalled()) {
            currentActivity?.let {
                ToastUtil.show(it, "请先安装微信")
            }
            return
        }

        val bitmap = BitmapFactory.decodeByteArray(image, 0 , image.size);
        // Passing false instead of shareImageToSession's true is the only difference between the
        // two methods.
        WechatShareHelper.shareImage(bitmap, false)
    }


}
