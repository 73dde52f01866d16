/*
 * Routes the four ToastApi calls from Dart to a ToastBridge.Api, unpacking each call's argument
 * list by position. None of them returns a value, so every handler replies null.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import pigeon.ToastBridge;

/**
 * ToastApi 通道注册类：dev.flutter.pigeon.flutter_sdk_base.ToastApi.&lt;方法名&gt;
 */
public final class ToastApiSetup {
    private static final String PREFIX = "dev.flutter.pigeon.flutter_sdk_base.ToastApi.";

    public static void setUp(@NonNull BinaryMessenger m, @Nullable ToastBridge.Api api) {
        PigeonChannel.setUp(m, PREFIX + "showLoading", api == null ? null : a -> {
            api.showLoading();
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "hideLoading", api == null ? null : a -> {
            api.hideLoading();
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "showToast", api == null ? null : a -> {
            api.showToast((String) a.get(0));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "showToastWithDuration", api == null ? null : a -> {
            // Casting through Number accepts whichever boxed numeric type the codec delivers, so a
            // duration of 2 arrives as 2.0 seconds.
            api.showToastWithDuration((String) a.get(0), ((Number) a.get(1)).doubleValue());
            return null;
        });
    }
}
