/*
 * Keeps one process-wide FileLinkerFlutterApi for native code to reach Dart through; initBridge
 * builds it from a messenger and getBridge hands it out.
 */
package app.bridge

import flutter.bridge.FileLinkerMessages
import io.flutter.plugin.common.BinaryMessenger

class FileLinkerBridgeHolder {
    companion object {
        /**
         * initBridge must run before getBridge. Reading the bridge earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var bridge: FileLinkerMessages.FileLinkerFlutterApi

        fun getBridge(): FileLinkerMessages.FileLinkerFlutterApi {
            return bridge
        }

        /**
         * Each call replaces the stored instance, so later getBridge calls use the newest
         * messenger.
         */
        fun initBridge(argBinaryMessenger: BinaryMessenger) {
            bridge = FileLinkerMessages.FileLinkerFlutterApi(argBinaryMessenger)
        }
    }
}
