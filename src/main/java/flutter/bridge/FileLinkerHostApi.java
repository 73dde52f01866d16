/*
 * Registers ReadyCallback on the single FileLinkerApi.onReady channel. The handler ignores its
 * arguments, calls onReady and answers null; a null api clears the handler.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * FileLinkerApi 通道注册类：dev.flutter.pigeon.flutter_sdk_base.FileLinkerApi.onReady
 */
public final class FileLinkerHostApi {

    public static void setUp(@NonNull BinaryMessenger m, @Nullable FileLinkerMessages.ReadyCallback api) {
        PigeonChannel.setUp(m, "dev.flutter.pigeon.flutter_sdk_base.FileLinkerApi.onReady", api == null ? null : a -> {
            api.onReady();
            return null;
        });
    }
}
