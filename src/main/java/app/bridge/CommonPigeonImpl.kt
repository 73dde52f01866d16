/*
 * Handles general Flutter host calls: base-value upload, alert notification, sharing and saving
 * files, privacy consent, jumps to a market, app or browser, and the rating dialog. Each call
 * works through the activity, currentActivity or lifecycleOwner tracked by ActivityTracker and
 * does nothing when the one it needs is null.
 */
package app.bridge

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import flutter.activity.plugin.ActivityTracker
import flutter.activity.plugin.HostApi
import flutter.bridge.PigeonUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.launch
import app.dialog.PrivacyDialog
import stats.BaseValueHelper
import app.util.ActivityFileExporter
import app.market.jumpToMarket
import app.market.launchOrDownload
import app.market.showRatingDialog

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "RedundantNullableReturnType", "ConflictingExtensionProperty")
class CommonPigeonImpl(private val binding: FlutterPlugin.FlutterPluginBinding) : ActivityTracker(), PigeonUtils.CommonApi {
    override fun uploadAndroidBaseValue() {
        this.activity?.let { BaseValueHelper.uploadAndroidBaseValue(it) }
    }

    override fun uploadIosBaseValue() {
    }

    override fun showAlertNotification() {
        // Runs in the owner's lifecycleScope, so the work is cancelled when that owner is
        // destroyed. currentActivity!! throws if the activity is gone by the time the coroutine
        // runs.
        lifecycleOwner?.let { owner ->
            owner.lifecycleScope.launch {
                BaseValueHelper.showAlertNotification(this@CommonPigeonImpl.currentActivity!!)
            }
        }
    }

    override fun openSystemFileSharing(path: String, result: PigeonUtils.Reply<Void>) {
        this.activity?.let { ActivityFileExporter.shareFile(it, path) }
        // Replies even when no activity is present and nothing was shared.
        result.reply(null)
    }

    override fun saveFileToUser(path: String, result: PigeonUtils.Reply<Boolean>) {
        // The reply is sent only from inside the coroutine, after saveFileToUri finishes. With no
        // activity or lifecycle owner, no reply is sent.
        this.activity?.let { activity ->
            lifecycleOwner?.lifecycleScope?.launch {
                val saved = ActivityFileExporter.saveFileToUri(activity, path)
                result.reply( saved)
            }
        }
    }

    // region 隐私
    override fun showPrivacy(): Boolean = PrivacyDialog.isAgreed()

    override fun agreePrivacy() {
        // Consent is stored before init() runs. The cast throws ClassCastException if the
        // application context does not implement HostApi.
        PrivacyDialog.markAgreed()
        (binding.applicationContext as HostApi).init()
    }
    // endregion

    // region 跳转应用市场

    override fun jumpToMarket(packageName: String) {
        currentActivity?.let { activity ->
            activity.jumpToMarket(packageName)
        }
    }

    override fun goAppStore(url: String) {

    }

    override fun jumpToApp(packageName: String) {
        currentActivity?.let { activity ->
            activity.launchOrDownload(packageName)
        }
    }

    override fun jumpToBrowser(url: String) {
        this.activity?.let { ft ->
            ft.startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)))
        }

    }

    override fun showGoodComment() {
        this.activity?.let { curr ->
            curr.showRatingDialog()
        }
    }

// endregion
}
