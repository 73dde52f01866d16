/*
 * Tells Dart that the app moved to the foreground or the background. It uses one of two channel
 * names under a shared prefix and the messenger given at construction.
 */
package pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flutter.bridge.PigeonChannel;
import flutter.bridge.PigeonUtils;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;

/**
 * 原生告诉 Dart 端应用进入前台或后台：dev.flutter.pigeon.flutter_sdk_practice.AppStatusFlutterApi.&lt;方法名&gt;。
 * 回调收到 null（Dart 端已回复）或错误。
 */
public class AppStatusFlutterApi {
    private static final String PREFIX = "dev.flutter.pigeon.flutter_sdk_practice.AppStatusFlutterApi.";
    private final @NonNull BinaryMessenger binaryMessenger;

    public AppStatusFlutterApi(@NonNull BinaryMessenger argBinaryMessenger) {
        this.binaryMessenger = argBinaryMessenger;
    }

    public void sendForeground(@Nullable PigeonUtils.Reply<FlutterException> callback) {
        // The message body is null because neither call takes arguments.
        PigeonChannel.send(binaryMessenger, PREFIX + "sendForeground", null, callback);
    }

    public void sendBackground(@Nullable PigeonUtils.Reply<FlutterException> callback) {
        PigeonChannel.send(binaryMessenger, PREFIX + "sendBackground", null, callback);
    }
}
