package sdkimpl

import android.os.Build
import flutter.activity.plugin.ActivityTracker
import io.flutter.embedding.engine.plugins.FlutterPlugin
import sdkpigeon.SdkApi

/**
 * The practice SDK's host side of SdkApi; it follows the activity like the SDK's other
 * implementations.
 */
class SdkApiImpl(private val binding: FlutterPlugin.FlutterPluginBinding) : ActivityTracker(), SdkApi {
    override fun getPlatformVersion(): String = "Android ${Build.VERSION.RELEASE}"
}
