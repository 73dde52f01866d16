/*
 * Answers the bridge's initialize call by running SdkBase.initialize synchronously.
 */
package app.bridge

import flutter.activity.plugin.ActivityTracker
import pigeon.BridgeApi
import sdk.SdkBase

class SdkInitializer : BridgeApi.Initializer, ActivityTracker() {

    override fun initialize() {
        SdkBase.initialize()
    }
}
