/*
 * Binds each AnalyticsHostApi method to its own channel, named PREFIX plus the method name,
 * through PigeonChannel.setUp. Each handler casts the positional argument list to the method's
 * parameters, calls the api and answers with null, since every method is void. Passing a null api
 * clears the handlers of all nine channels instead.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * AnalyticsApi 通道注册类：dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.&lt;方法名&gt;
 */
@SuppressWarnings("unchecked")
public final class AnalyticsApi {
    /**
     * Dart must send to exactly these names, because the method name after the prefix is matched
     * literally.
     */
    private static final String PREFIX = "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.";

    /**
     * Calling this again on the same messenger replaces the earlier handlers, because each call
     * sets a handler on the same channel names.
     */
    public static void setUp(@NonNull BinaryMessenger m, @Nullable AnalyticsMessages.AnalyticsHostApi api) {
        // The arguments come in the order exception, stack frames, reason, information. A wrong
        // type at any index throws ClassCastException inside the handler, and PigeonChannel
        // answers that as an error list.
        PigeonChannel.setUp(m, PREFIX + "reportFlutterError", api == null ? null : a -> {
            api.reportFlutterError((String) a.get(0), (List<Map<String, String>>) a.get(1), (String) a.get(2), (String) a.get(3));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "reportErrorAndroid", api == null ? null : a -> {
            api.reportErrorAndroid((String) a.get(0), (List<Map<String, String>>) a.get(1), (String) a.get(2), (String) a.get(3));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "reportErrorIOS", api == null ? null : a -> {
            api.reportErrorIOS((String) a.get(0));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "setBuglyUserIdAndroid", api == null ? null : a -> {
            api.setBuglyUserIdAndroid((String) a.get(0));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "setUpUMIOS", api == null ? null : a -> {
            api.setUpUMIOS((String) a.get(0), (String) a.get(1));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "startEventIOS", api == null ? null : a -> {
            api.startEventIOS((String) a.get(0));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "endEventIOS", api == null ? null : a -> {
            api.endEventIOS((String) a.get(0));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "onEvent", api == null ? null : a -> {
            api.onEvent((String) a.get(0));
            return null;
        });
        // The parameter map is cast unchecked, so values that are not Strings pass this line and
        // fail only where they are read as String.
        PigeonChannel.setUp(m, PREFIX + "onEventParameters", api == null ? null : a -> {
            api.onEventParameters((String) a.get(0), (Map<String, String>) a.get(1));
            return null;
        });
    }
}
