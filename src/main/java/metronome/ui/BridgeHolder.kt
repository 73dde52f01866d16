/*
 * Holds one process-wide Flutter game callback channel, created by initBridge; reading bridge
 * before that call throws UninitializedPropertyAccessException.
 */
package metronome.ui

import app.metronome.GamePigeon
import io.flutter.plugin.common.BinaryMessenger

class BridgeHolder {
    companion object BridgeCompanion {
        lateinit var bridge: GamePigeon.GameFlutterApi

        fun initBridge(argBinaryMessenger: BinaryMessenger) {
            bridge = GamePigeon.GameFlutterApi(argBinaryMessenger)
        }
    }
}
