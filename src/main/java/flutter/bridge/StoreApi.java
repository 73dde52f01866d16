/*
 * Registers seven StoreApi device-check channels against one StoreMessages.DeviceChecks. Six
 * answer at once with the Boolean their check returns, and queryAsync answers later through a
 * callback. A null api hands PigeonChannel null in place of every handler.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * StoreApi 通道注册类：运行环境检查 dev.flutter.pigeon.flutter_sdk_base.StoreApi.&lt;方法名&gt;。
 */
public final class StoreApi {
    private static final String PREFIX = "dev.flutter.pigeon.flutter_sdk_base.StoreApi.";

    public static void setUp(@NonNull BinaryMessenger m, @Nullable StoreMessages.DeviceChecks api) {
        PigeonChannel.setUp(m, PREFIX + "isRooted", api == null ? null : a -> api.isRooted());
        PigeonChannel.setUp(m, PREFIX + "isEmulator", api == null ? null : a -> api.isEmulator());
        PigeonChannel.setUp(m, PREFIX + "isDebuggerAttached", api == null ? null : a -> api.isDebuggerAttached());
        PigeonChannel.setUp(m, PREFIX + "isHookDetected", api == null ? null : a -> api.isHookDetected());
        PigeonChannel.setUp(m, PREFIX + "isVpnActive", api == null ? null : a -> api.isVpnActive());
        PigeonChannel.setUp(m, PREFIX + "isTampered", api == null ? null : a -> api.isTampered());
        // r::reply is adapted to StoreMessages.Callback, so the Boolean goes back to Dart whenever
        // the implementation calls it, not when queryAsync returns.
        PigeonChannel.setUpAsync(m, PREFIX + "queryAsync", api == null ? null : (a, r) -> api.queryAsync(r::reply));
    }
}
