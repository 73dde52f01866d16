package app.bridge

import com.dorrerix.flutter.sdk.flutter_sdk_base.util.FlutterError
import crash.CrashSdk
import flutter.activity.plugin.ActivityTracker
import flutter.activity.plugin.HostApi
import flutter.bridge.AnalyticsMessages
import io.flutter.embedding.engine.plugins.FlutterPlugin
import prefs.PrefsManager
import app.util.ToastUtil

/**
 * Receives Flutter error reports and analytics events. Flutter and Android error reports both go
 * through reportCrash, which builds a FlutterError from the text fields and a stack rebuilt from
 * key–value maps, then hands it to CrashSdk. Events are passed to the application's HostApi only
 * while an activity is attached. The iOS methods do nothing here.
 */
class CrashReportImpl(private val binding: FlutterPlugin.FlutterPluginBinding) : ActivityTracker(),
        AnalyticsMessages.AnalyticsHostApi {
    override fun reportFlutterError(exception: String, stackTraceElements: MutableList<MutableMap<String, String>>, reason: String, information: String) {
        reportCrash(exception, stackTraceElements, reason, information)
    }

    override fun reportErrorAndroid(exception: String, stackTraceElements: MutableList<MutableMap<String, String>>, reason: String, information: String) {
        reportCrash(exception, stackTraceElements, reason, information)
    }

    override fun reportErrorIOS(errorMsg: String) {
    }

    override fun setBuglyUserIdAndroid(userId: String) {
        CrashSdk.setUserId(userId)
    }

    override fun setUpUMIOS(appKey: String, channel: String) {
    }

    override fun startEventIOS(eventName: String) {
    }

    override fun endEventIOS(eventName: String) {
    }

    override fun onEvent(eventName: String) {
        if (currentActivity == null) return

        (binding.applicationContext as HostApi).dispatch(eventName)

    }

    override fun onEventParameters(eventName: String, eventParameters: MutableMap<String, String>) {
        if (currentActivity == null) return

        (binding.applicationContext as HostApi).dispatchWithParams(eventName, eventParameters)
    }

    private fun reportCrash(exception: String, stackTraceElements: MutableList<MutableMap<String, String>>, reason: String, information: String) {

        // In debug mode, a toast warns when CrashSdk is not initialized, and the report is still
        // sent afterwards.
        if (PrefsManager.isDebug() && !CrashSdk.isInitialized()) {
            currentActivity?.let {
                ToastUtil.showToast(it, "没有初始化ExampleCrash")
            }
        }
        // For example, exception "E", reason "R" and information "I" give "E. Error thrown R.
        // information: I".
        val message = "$exception. Error thrown $reason. information: $information"
// 创建一个FlutterError实例，并传入message和详细的堆栈跟踪信息。
        val error = FlutterError(message)
        val parsedStack = stackTraceElements.mapNotNull { buildStackTraceElement(it) }
        error.stackTrace = parsedStack.toTypedArray()

        CrashSdk.reportException(error)


    }

    /**
     * A missing "line" becomes 0 and a missing "class" becomes an empty string. A non-numeric
     * line, or a null method (which the StackTraceElement constructor rejects), makes this return
     * null, so mapNotNull drops that frame. "file" may be null.
     */
    private fun buildStackTraceElement(errorElement: MutableMap<String, String>): StackTraceElement? {
        return try {
            val file = errorElement["file"]
            val line = errorElement["line"]?.toInt() ?: 0
            val cls = errorElement["class"].orEmpty()
            val method = errorElement["method"]
            StackTraceElement(cls, method, file, line)
        } catch (_: Exception) {
            null
        }
    }
}
