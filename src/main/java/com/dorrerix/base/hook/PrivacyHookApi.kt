/*
 * Stands in for Settings.Secure.getString. When PrefsManager.isDebug() is true, reading ANDROID_ID
 * before PrivacyDialog reports agreement throws, and reading it after agreement logs the caller's
 * stack. Every other name, and every lookup when debug is off, passes straight through.
 */
package com.dorrerix.base.hook

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.provider.Settings
import android.util.Log
import androidx.annotation.Keep
import prefs.PrefsManager
import app.dialog.PrivacyDialog

@Keep
object PrivacyHookApi {

    @SuppressLint("LogNotTimber")
    @JvmStatic
    fun getString(resolver: ContentResolver, name: String): String? {
        if (name == Settings.Secure.ANDROID_ID
            && PrefsManager.isDebug()) {
            if (!PrivacyDialog.isAgreed()) {
                throw RuntimeException("get Settings.Secure.ANDROID_ID before agree privacy")
            } else {
                // The stack trace shows which caller read the ID.
                Log.d(
                    "PrivacyHookApi",
                    Exception("get Settings.Secure.ANDROID_ID after agree privacy").stackTraceToString())
            }
        }
        return Settings.Secure.getString(resolver, name)
    }
}
