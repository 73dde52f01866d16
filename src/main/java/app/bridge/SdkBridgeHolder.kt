/*
 * Keeps one process-wide BridgeApi.Bridge in a companion object, so setBridge must run before
 * getBridge.
 */
package app.bridge

import io.flutter.plugin.common.BinaryMessenger
import pigeon.BridgeApi

/**
 * 持有与 Flutter 端通信的 BridgeApi.Bridge 单例
 */
class SdkBridgeHolder {
    companion object Holder {
        private lateinit var bridge: BridgeApi.Bridge

        /**
         * Throws UninitializedPropertyAccessException if setBridge has not yet been called.
         */
        fun getBridge(): BridgeApi.Bridge {
            return bridge
        }

        fun setBridge(argBinaryMessenger: BinaryMessenger) {
            bridge = BridgeApi.Bridge(argBinaryMessenger)
        }
    }
}
