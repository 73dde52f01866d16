package sdkpigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flutter.bridge.PigeonChannel;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * 练习 SDK 的 SdkApi 通道：dev.flutter.pigeon.flutter_sdk_practice.SdkApi.&lt;方法名&gt;
 */
public interface SdkApi {
    /** "Android " and the OS release, as the SDK's sibling plugins answer. */
    @NonNull
    String getPlatformVersion();

    static void setUp(@NonNull BinaryMessenger m, @Nullable SdkApi api) {
        PigeonChannel.setUp(m, "dev.flutter.pigeon.flutter_sdk_practice.SdkApi.getPlatformVersion",
                api == null ? null : a -> api.getPlatformVersion());
    }
}
