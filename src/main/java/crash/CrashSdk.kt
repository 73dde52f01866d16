package crash

import timber.log.Timber

/**
 * The crash report: this build has no crash service to send to, so reports go to the log,
 * tagged with the user they happened to.
 */
object CrashSdk {
    private var userId = ""

    fun setUserId(userId: String) {
        this.userId = userId
    }

    /** Ready from the start: it needs no service. */
    fun isInitialized(): Boolean = true

    fun reportException(e: Throwable) {
        Timber.e(e, "crash report for user $userId")
    }
}
