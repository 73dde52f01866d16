/*
 * Declares the platform side of the AnalyticsApi channels. AnalyticsApi.setUp casts each channel's
 * argument list to these parameters and calls them, answering null after each one returns.
 */
package flutter.bridge;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * AnalyticsApi 通道的消息类型：Flutter 端的崩溃上报与统计事件。iOS 专用的方法在安卓端也有通道。
 */
public class AnalyticsMessages {

    public interface AnalyticsHostApi {
        /** Each stack frame is a map with the keys "file", "line", "class" and "method". */
        void reportFlutterError(@NonNull String exception, @NonNull List<Map<String, String>> stackTraceElements,
                                @NonNull String reason, @NonNull String information);
        /**
         * Has the same parameters as reportFlutterError, and AnalyticsApi passes them in the same
         * positional order.
         */
        void reportErrorAndroid(@NonNull String exception, @NonNull List<Map<String, String>> stackTraceElements,
                                @NonNull String reason, @NonNull String information);
        void reportErrorIOS(@NonNull String errorMsg);
        void setBuglyUserIdAndroid(@NonNull String userId);
        void setUpUMIOS(@NonNull String appKey, @NonNull String channel);
        void startEventIOS(@NonNull String eventName);
        void endEventIOS(@NonNull String eventName);
        void onEvent(@NonNull String eventName);
        /**
         * eventParameters comes from an unchecked cast of the decoded message, so its values are
         * Strings only if Dart sent Strings.
         */
        void onEventParameters(@NonNull String eventName, @NonNull Map<String, String> eventParameters);
    }
}
