/*
 * Builds a WeChat media message for text, an image, a web page or a mini program and sends it
 * through WXManager.wxApi, choosing chat or timeline by toSession. Pictures travel as a small JPEG
 * thumbnail made by thumb.
 */
package share

import android.graphics.Bitmap
import com.dorrerix.wechat.WXManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.ByteArrayOutputStream

/**
 * Shares to WeChat through its SDK: to a chat (toSession) or to the timeline.
 */
object WechatShareHelper {
    /**
     * The text goes both into the text object and into description.
     */
    fun shareText(text: String, toSession: Boolean) =
        send(WXMediaMessage(WXTextObject(text)).apply { description = text }, toSession)

    fun shareImage(bitmap: Bitmap?, toSession: Boolean) {
        // A null bitmap sends nothing.
        bitmap ?: return
        send(WXMediaMessage(WXImageObject(bitmap)).apply { thumbData = thumb(bitmap) }, toSession)
    }

    fun shareWebpage(url: String, title: String, content: String, bitmap: Bitmap?, toSession: Boolean) =
        send(WXMediaMessage(WXWebpageObject(url)).apply {
            this.title = title
            description = content
            // A web page without a bitmap is sent with no thumbnail.
            bitmap?.let { thumbData = thumb(it) }
        }, toSession)

    /** Mini programs are shared to chats only; url opens where WeChat is too old for them. */
    fun shareMiniProgram(url: String, miniId: String, path: String, title: String, bitmap: Bitmap?) =
        send(WXMediaMessage(WXMiniProgramObject().apply {
            webpageUrl = url
            userName = miniId
            this.path = path
        }).apply {
            this.title = title
            bitmap?.let { thumbData = thumb(it) }
        }, true)

    private fun send(message: WXMediaMessage, toSession: Boolean) {
        WXManager.wxApi.sendReq(SendMessageToWX.Req().apply {
            // The send time in milliseconds tags the request.
            transaction = System.currentTimeMillis().toString()
            this.message = message
            scene = if (toSession) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        })
    }

    /** WeChat takes thumbnails under 32 KB: a 120-pixel JPEG. */
    private fun thumb(bitmap: Bitmap): ByteArray = ByteArrayOutputStream().also {
        // Width is fixed at 120 and height keeps the aspect ratio, so 1080×1920 gives 120×213 by
        // integer division. coerceAtLeast(1) keeps a zero width from dividing by zero.
        Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.height / bitmap.width.coerceAtLeast(1), true)
            .compress(Bitmap.CompressFormat.JPEG, 80, it)
    }.toByteArray()
}
