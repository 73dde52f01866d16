/*
 * Connects an upload handler to Flutter's generated upload API and relays activity attach and
 * detach to it. The handler is created on the first engine attach and then reused, because the
 * null check keeps any existing one.
 */
package app.upload

import app.uploadapi.UploadHandlerApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class UploadPlugin : FlutterPlugin, ActivityAware {
    private var handler: UploadHandler? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        if (handler == null) {
            handler = UploadHandler(flutterPluginBinding.binaryMessenger)
        }
        // setUp routes incoming API calls to the handler, and setUp with null on engine detach
        // removes that route.
        UploadHandlerApi.setUp(flutterPluginBinding.binaryMessenger, handler)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        handler?.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        handler?.onDetachedFromActivity()
    }

    /**
     * Config-change detach and reattach do nothing, so the handler is not told about those
     * transitions.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        UploadHandlerApi.setUp(binding.binaryMessenger, null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
}
