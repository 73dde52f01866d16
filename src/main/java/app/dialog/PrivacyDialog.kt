package app.dialog

import android.app.Dialog
import android.content.Context
import prefs.PrefsManager

class PrivacyDialog protected constructor() : Dialog(null as Context?) {

    /**
     * All three use one boolean key; it reads false until markShown stores true.
     */
    companion object PrivacyPrefs {

        fun markShown() {
            PrefsManager.put("key_show_privacy_version", true)
        }

        fun isShown(): Boolean {
            return PrefsManager.get("key_show_privacy_version", false)
        }

        fun isShownAgain(): Boolean {
            return PrefsManager.get("key_show_privacy_version", false)
        }

        /** The dialog is marked shown once the user agrees, so both read the one key. */
        fun isAgreed(): Boolean = isShown()

        fun markAgreed() = markShown()
    }
}
