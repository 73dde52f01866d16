package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * AppInfoApi 通道注册类：dev.flutter.pigeon.flutter_sdk_base.AppInfoApi.&lt;方法名&gt;
 */
public final class AppInfoApiSetup {
    private static final String PREFIX = "dev.flutter.pigeon.flutter_sdk_base.AppInfoApi.";

    /** AppInfoApi 通道的平台端接口 */
    public interface AppInfoApi {
        /** A JSON object naming, for each of the maker's apps, whether it is installed. */
        @NonNull
        String getInstalledApps();
    }

    public static void setUp(@NonNull BinaryMessenger m, @Nullable AppInfoApi api) {
        PigeonChannel.setUp(m, PREFIX + "getInstalledApps", api == null ? null : a -> api.getInstalledApps());
    }
}
