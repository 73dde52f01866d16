/*
 * Registers the app's Pigeon host APIs on the Flutter engine's messenger and forwards activity
 * lifecycle events to each implementation it created. onAttachedToEngine builds each
 * implementation through createPlugin, which records it in plugins, and then binds it to its API.
 * onDetachedFromEngine unbinds every API by passing null and empties the list. Activity attach,
 * detach and reattach callbacks are passed to each recorded tracker. Activity results go to the
 * file exporter and the screen capture manager.
 */
package flutter.activity.plugin

import android.content.Intent
import android.util.Log
import app.bridge.FileLinkerBridgeHolder
import app.bridge.SdkBridgeHolder
import app.bridge.AppInfoImpl
import app.bridge.AudioPigeonImpl
import app.bridge.CommonPigeonImpl
import app.bridge.ConfigPigeonImpl
import app.bridge.CrashReportImpl
import app.bridge.DeviceInfoImpl
import app.bridge.LogHostImpl
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeonsimpl.MediaCapturePigeonImpl
import flutter.bridge.LogMessages
import pigeons.MediaCapturePigeon
import app.bridge.SdkInitializer
import app.bridge.SecurityPigeonImpl
import app.bridge.StorageClearImpl
import app.bridge.StorePigeonImpl
import app.bridge.ToastPigeonImpl
import app.util.ActivityFileExporter
import capture.ScreenCaptureManager
import flutter.bridge.AnalyticsApi
import flutter.bridge.AppInfoApiSetup
import flutter.bridge.AudioApiSetup
import flutter.bridge.CommonApiSetup
import flutter.bridge.ConfigApiSetup
import flutter.bridge.DeviceApiSetup
import flutter.bridge.FileLinkerHostApi
import flutter.bridge.SdkApiSetup
import flutter.bridge.SecurityApiSetup
import flutter.bridge.StoreApi
import flutter.bridge.ToastApiSetup
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class BasePlugin : FlutterPlugin, ActivityAware {

    /**
     * Filled only by createPlugin during engine attach and cleared on engine detach, so activity
     * callbacks reach the implementations bound in onAttachedToEngine.
     */
    val plugins = mutableListOf<ActivityTracker>()

    /**
     * Generic, so the call site keeps the concrete type while the list only needs ActivityTracker.
     */
    fun <T : ActivityTracker> createPlugin(create: () -> T): T {
        val plugin = create()
        plugins.add(plugin)
        return plugin
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d("BasePluginLog", "onAttachedToActivity")
        // Each attach adds a new result listener tied to this binding, so results from the current
        // activity reach handleActivityResult.
        binding.addActivityResultListener { requestCode, resultCode, data ->
            handleActivityResult(binding, requestCode, resultCode, data)
        }
        // The config-change callbacks below do the same for the recreated activity, so its results
        // still reach the exporter and the trackers hold it, not the destroyed one.
        plugins.forEach { it.onAttachedToActivity(binding) }
    }

    override fun onDetachedFromActivity() {
        plugins.forEach { it.onDetachedFromActivity() }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        plugins.forEach { it.onDetachedFromActivityForConfigChanges() }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        binding.addActivityResultListener { requestCode, resultCode, data ->
            handleActivityResult(binding, requestCode, resultCode, data)
        }
        plugins.forEach { it.onReattachedToActivityForConfigChanges(binding) }
    }

    override fun onAttachedToEngine(
        binding: FlutterPlugin.FlutterPluginBinding
    ) {
        Log.d("BasePluginLog", "onAttachedToEngine")
        // FileLinkerBridgeHolder and SdkBridgeHolder receive the messenger itself rather than a
        // tracker, so they take no part in activity callbacks.
        val messenger = binding.binaryMessenger
        ConfigApiSetup.setUp(messenger, createPlugin { ConfigPigeonImpl() })
        ToastApiSetup.setUp(messenger, createPlugin { ToastPigeonImpl() })
        SecurityApiSetup.setUp(messenger, createPlugin { SecurityPigeonImpl() })
        // CrashReportImpl and CommonPigeonImpl also receive the engine binding, unlike the other
        // implementations.
        AnalyticsApi.setUp(messenger, createPlugin { CrashReportImpl(binding) })
        CommonApiSetup.setUp(messenger, createPlugin { CommonPigeonImpl(binding) })
        AudioApiSetup.setUp(messenger, createPlugin { AudioPigeonImpl() })
        StoreApi.setUp(messenger, createPlugin { StorePigeonImpl() })
        AppInfoApiSetup.setUp(messenger, createPlugin { AppInfoImpl() })
        DeviceApiSetup.setUp(messenger, createPlugin { DeviceInfoImpl() })
        FileLinkerHostApi.setUp(messenger, createPlugin { StorageClearImpl() })
        FileLinkerBridgeHolder.initBridge(messenger)
        SdkApiSetup.setUp(messenger, createPlugin { SdkInitializer() })
        SdkBridgeHolder.setBridge(messenger)
        LogMessages.LogHostApi.setUp(messenger, createPlugin { LogHostImpl() })
        MediaCapturePigeon.MediaCaptureHostApi.setUp(messenger, createPlugin { MediaCapturePigeonImpl() })
    }

    override fun onDetachedFromEngine(
        binding: FlutterPlugin.FlutterPluginBinding
    ) {
        Log.d("BasePluginLog", "onDetachedFromEngine")
        val messenger = binding.binaryMessenger
        // Passing null removes the handler registered for each API on this messenger.
        ConfigApiSetup.setUp(messenger, null)
        ToastApiSetup.setUp(messenger, null)
        SecurityApiSetup.setUp(messenger, null)
        AnalyticsApi.setUp(messenger, null)
        CommonApiSetup.setUp(messenger, null)
        AudioApiSetup.setUp(messenger, null)
        StoreApi.setUp(messenger, null)
        AppInfoApiSetup.setUp(messenger, null)
        DeviceApiSetup.setUp(messenger, null)
        FileLinkerHostApi.setUp(messenger, null)
        SdkApiSetup.setUp(messenger, null)
        LogMessages.LogHostApi.setUp(messenger, null)
        MediaCapturePigeon.MediaCaptureHostApi.setUp(messenger, null)
        // Cleared after unbinding, so a later engine attach starts with only the new
        // implementations.
        plugins.clear()
    }

    /**
     * Called for every activity result. The exporter gets the activity from the binding captured
     * when the listener was added, and both handlers see every request code.
     */
    private fun handleActivityResult(binding: ActivityPluginBinding, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        ActivityFileExporter.onFileResult(binding.activity, requestCode, resultCode, data)
        ScreenCaptureManager.onActivityResult(requestCode, resultCode, data)
        // Returning false reports the result to Flutter as not consumed.
        return false
    }
}
