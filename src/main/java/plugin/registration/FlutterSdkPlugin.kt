/*
 * Connects three API implementations to a Flutter engine. On engine attach it builds each one from
 * the plugin binding and registers the SDK and file-play handlers on the binary messenger.
 * Activity attach and detach are forwarded to all three. Engine detach unregisters the two
 * handlers by passing null. Activity callbacks do nothing unless onAttachedToEngine has already
 * filled the fields.
 */
package plugin.registration

import com.dorrerix.flutter.sdk.flutter_sdk_practice.pigeonsimpl.AppStatusApiImpl
import com.dorrerix.flutter.sdk.flutter_sdk_practice.pigeonsimpl.FilePlayApiImpl
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import sdkimpl.SdkApiImpl
import pigeon.FilePlayPigeon.FilePlayApi
import sdkpigeon.SdkApi

class FlutterSdkPlugin : FlutterPlugin, ActivityAware {

    var sdkApi: SdkApiImpl? = null
    var filePlayApi: FilePlayApiImpl? = null
    var appStatusApi: AppStatusApiImpl? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = flutterPluginBinding.binaryMessenger
        sdkApi = SdkApiImpl(flutterPluginBinding)
        filePlayApi = FilePlayApiImpl(flutterPluginBinding)
        appStatusApi = AppStatusApiImpl(flutterPluginBinding)
        // Only sdkApi and filePlayApi are registered as message handlers here; appStatusApi
        // receives only the activity callbacks.
        SdkApi.setUp(messenger, sdkApi)
        FilePlayApi.setUp(messenger, filePlayApi)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        sdkApi?.onAttachedToActivity(binding)
        filePlayApi?.onAttachedToActivity(binding)
        appStatusApi?.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {

    }

    override fun onDetachedFromActivity() {
        sdkApi?.onDetachedFromActivity()
        filePlayApi?.onDetachedFromActivity()
        appStatusApi?.onDetachedFromActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Passing null removes the handlers for these channels, but the fields keep their
        // instances.
        SdkApi.setUp(binding.binaryMessenger, null)
        FilePlayApi.setUp(binding.binaryMessenger, null)
    }
}
