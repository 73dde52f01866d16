/*
 * Connects the Dart SdkApi.initialize call to a BridgeApi.Initializer, handing PigeonChannel null
 * in place of a handler when no initializer is given.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import pigeon.BridgeApi;

/**
 * SdkApi 通道注册类：dev.flutter.pigeon.flutter_sdk_base.SdkApi.initialize
 */
public final class SdkApiSetup {

    public static void setUp(@NonNull BinaryMessenger m, @Nullable BridgeApi.Initializer api) {
        PigeonChannel.setUp(m, "dev.flutter.pigeon.flutter_sdk_base.SdkApi.initialize", api == null ? null : a -> {
            api.initialize();
            // initialize returns nothing, but the handler must return a value, so null goes back
            // as the reply.
            return null;
        });
    }
}
