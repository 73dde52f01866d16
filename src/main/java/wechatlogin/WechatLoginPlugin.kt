/*
 * Flutter plugin entry point that wires two pigeon host APIs to the engine's messenger and passes
 * activity lifecycle calls to both. Engine attach builds the login implementation and registers
 * both handlers. Activity attach and detach are forwarded to the share API first, then to the
 * login API. Engine detach clears both handlers by registering null.
 */
package wechatlogin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import pigeon.WechatLoginApiSetup
import pigeon.WechatShareApiSetup

class WechatLoginPlugin : FlutterPlugin, ActivityAware {

    /**
     * Created on first access, which happens during engine attach, and kept for the plugin's
     * lifetime.
     */
    val shareApi: WechatShareApi by lazy { WechatShareApi() }
    /**
     * Assigned in onAttachedToEngine; the activity callbacks depend on engine attach having run
     * first.
     */
    lateinit var wechatLoginPigeonImpl: WechatLoginPigeonImpl



    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        shareApi.onAttachedToActivity(binding)
        wechatLoginPigeonImpl.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        shareApi.onDetachedFromActivity()
        wechatLoginPigeonImpl.onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        wechatLoginPigeonImpl = WechatLoginPigeonImpl(flutterPluginBinding.binaryMessenger)
        WechatShareApiSetup.setUp(flutterPluginBinding.binaryMessenger, shareApi)
        WechatLoginApiSetup.setUp(flutterPluginBinding.binaryMessenger, wechatLoginPigeonImpl)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        WechatShareApiSetup.setUp(binding.binaryMessenger, null)
        WechatLoginApiSetup.setUp(binding.binaryMessenger,  null)
    }
}
