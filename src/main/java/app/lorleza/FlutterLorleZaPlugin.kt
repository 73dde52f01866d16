/*
 * Registers a method channel when attached to the Flutter engine and answers each call by its
 * method name. The one known method gets the Android release string, and every other method gets
 * notImplemented. The channel field is set on attach and must exist before detach clears its
 * handler.
 */
package app.lorleza

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Serves the "meldelin" channel. Only "getPlatformVersion" is handled, and it
 * replies with "Android " followed by the OS release.
 */
class FlutterLorleZaPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name must match the one the Dart side uses, or calls never arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "meldelin")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops the channel from calling into this plugin once the engine
        // detaches. channel is lateinit, so detaching before attaching would throw.
        channel.setMethodCallHandler(null)
    }
}
