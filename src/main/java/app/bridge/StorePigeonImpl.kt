package app.bridge

import androidx.lifecycle.lifecycleScope
import app.market.MarketChecker
import kotlinx.coroutines.launch
import flutter.activity.plugin.ActivityTracker
import flutter.bridge.StoreMessages

class StorePigeonImpl : ActivityTracker(), StoreMessages.DeviceChecks {
    fun checkTampered(): Boolean = MarketChecker.isTampered()

    fun checkDebuggerAttached(): Boolean = MarketChecker.isDebuggerAttached()

    fun checkVpnActive(): Boolean = MarketChecker.isVpnActive()

    fun checkRooted(): Boolean = MarketChecker.isRooted()

    fun checkEmulator(): Boolean = MarketChecker.isEmulator()

    fun checkHookDetected(): Boolean = MarketChecker.isHookDetected()

    /**
     * These overrides satisfy StoreMessages.DeviceChecks by delegating to the check wrappers, each a
     * direct MarketChecker query.
     */
    override fun isRooted(): Boolean {
        return this.checkRooted()
    }

    override fun isEmulator(): Boolean {
        return this.checkEmulator()
    }

    override fun isDebuggerAttached(): Boolean {
        return this.checkDebuggerAttached()
    }

    override fun isHookDetected(): Boolean {
        return this.checkHookDetected()
    }

    override fun isVpnActive(): Boolean {
        return this.checkVpnActive()
    }

    override fun isTampered(): Boolean {
        return checkTampered()
    }

    /**
     * Replies true only after MarketChecker.checkAndroid finishes; with no tracked lifecycle owner nothing
     * launches and callback is never called.
     */
    override fun queryAsync(callback: StoreMessages.Callback<Boolean>?) {
        lifecycleOwner?.lifecycleScope?.launch {
            MarketChecker.checkAndroid()
            callback?.reply(true)
        }
    }

}
