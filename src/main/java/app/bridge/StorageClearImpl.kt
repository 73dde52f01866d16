/*
 * Clears storage through StorageCleaner each time the ReadyCallback's onReady is invoked.
 */
package app.bridge

import files.StorageCleaner
import flutter.activity.plugin.ActivityTracker
import flutter.bridge.FileLinkerMessages

class StorageClearImpl : ActivityTracker(), FileLinkerMessages.ReadyCallback {
    override fun onReady() {
        StorageCleaner.clear()
    }
}
