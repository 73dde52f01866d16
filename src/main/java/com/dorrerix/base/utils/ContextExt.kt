/*
 * Extension helpers for Context, Fragment and Activity that launch activities by reified class,
 * show toasts, open the app's store page, ask for a rating and copy text to the clipboard. The
 * rating prompt's confirm callback calls jumpToMarket with the context's own packageName. If no
 * store app can handle the link, jumpToMarket shows a toast instead of throwing.
 */
package com.dorrerix.base.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.dorrerix.base.ui.CommonConfirmDialog

inline fun <reified T> Fragment.startActivity(
    block: (Intent) -> Unit = { /* empty */ }
) {
    // T must be reified so its class can go into the Intent, and requireContext throws if the
    // fragment is not attached.
    val intent = Intent(requireContext(), T::class.java)
    block(intent)
    requireContext().startActivity(intent)
}

inline fun <reified T> Context.startActivity(
    block: (Intent) -> Unit = { /* empty */ }
) {
    val intent = Intent(this, T::class.java)
    // The block runs before launch, so callers can add extras or flags to the intent first.
    block(intent)
    startActivity(intent)
}

inline fun <reified T> Activity.startActivityForResult(
    requestCode: Int,
    block: (Intent) -> Unit = { /* empty */ }
) {
    val intent = Intent(this, T::class.java)
    block(intent)
    startActivityForResult(intent, requestCode)
}

fun Context.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.longToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

/**
 * 跳转到app应用市场
 * @param packageName application id
 */
fun Context.jumpToMarket(packageName: String) {
    try {
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK lets this launch work from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        Toast.makeText(this, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show()
    }
}

fun Context.goFavorableComment() {
    CommonConfirmDialog(
        this@goFavorableComment,
        "给个五星好评犒劳下程序员小哥哥可以吗？",
        "没问题",
        "先不了",
        clickConfirm = {
            jumpToMarket(packageName)
        }
    ).show()
}

/**
 * 复制
 */
fun Context.copyToClipboard(copyStr: String): Boolean {
    // Any exception while getting the service or setting the clip is reported as false instead of
    // being thrown.
    try {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", copyStr)
        clipboardManager.setPrimaryClip(clipData)
    } catch (e: Exception) {
        return false
    }
    return true
}
