/*
 * Keeps a global progress callback channel that stays null until init runs; each init call
 * replaces it.
 */
package metronome.ui

import app.metronome.MetronomePigeon
import io.flutter.plugin.common.BinaryMessenger

class ProgressBridgeHolder {
    companion object ProgressBridgeCompanion {
        // 全局单例引用
        var bridge: MetronomePigeon.MetronomeFlutterApi? = null
            private set

        fun init(argBinaryMessenger: BinaryMessenger) {
            bridge = MetronomePigeon.MetronomeFlutterApi(argBinaryMessenger)
        }
    }
}
