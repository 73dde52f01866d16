package captcha

import android.app.Activity
import java.util.UUID

/**
 * The human check before an SMS code is sent (the same service the login screen asks as
 * SecuritySDK.doCaptcha): its callback gets the ticket that the server's captcha request carries.
 * The verification service can't be had here, so every check passes with a fresh ticket.
 */
object CaptchaService {
    fun send(activity: Activity, scene: String, mobile: String, callback: (String?) -> Unit) {
        callback(UUID.randomUUID().toString())
    }

    /** For the signed-in user's own mobile. */
    fun send(activity: Activity, scene: String, callback: (String?) -> Unit) = send(activity, scene, "", callback)
}
