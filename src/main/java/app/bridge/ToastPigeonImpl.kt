/*
 * Shows and hides a single loading dialog and shows toasts on the tracked activity; dialog keeps
 * the current LoadingDialog between showLoading and hideLoading.
 */
package app.bridge

import android.util.Log
import app.dialog.LoadingDialog
import app.util.ToastUtil
import flutter.activity.plugin.ActivityTracker
import pigeon.ToastBridge

class ToastPigeonImpl : ToastBridge.Api,ActivityTracker() {
    var dialog: LoadingDialog? = null

    override fun showLoading() {
        // Skips creating a second dialog while one is visible, but a stored dialog that is hidden
        // gets replaced.
        if (dialog != null && dialog!!.isShowing) return
        dialog = LoadingDialog(activity!!)
        dialog?.show()
    }

    override fun hideLoading() {
        dialog?.dismiss()
        dialog = null
    }

    override fun showToast(message: String) {
        Log.d("ToastPigeonImpl", " message: $message $activity")
        if (activity == null) return
        ToastUtil.showToast(activity!!, message)
    }

    override fun showToastWithDuration(message: String, duration: Double) {
        // Durations of 2 or more pass false to ToastUtil and shorter ones pass true; with no
        // activity nothing is shown.
        if (duration >= 2) {
            if (activity == null) return
            ToastUtil.showToast(activity!!, message, false)
        } else {
            if (activity == null) return
            ToastUtil.showToast(activity!!, message, true)
        }
    }
}
