/*
 * Wires AudioHostApi to channels named PREFIX plus the method name, clearing all seven when api is
 * null. Every method except stop goes through setUpAsync with reply(r), so the channel answers
 * only when the api calls its Reply, not when the handler returns. stop is synchronous and answers
 * null at once.
 */
package flutter.bridge;

import static flutter.bridge.AudioMessages.reply;
import static flutter.bridge.PigeonChannel.toLong;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * AudioApi 通道注册类：dev.flutter.pigeon.flutter_sdk_base.AudioApi.&lt;方法名&gt;。播放类方法在播放结束时才回复。
 */
public final class AudioApiSetup {
    private static final String PREFIX = "dev.flutter.pigeon.flutter_sdk_base.AudioApi.";

    public static void setUp(@NonNull BinaryMessenger m, @Nullable AudioMessages.AudioHostApi api) {
        // An exception thrown before the api method returns becomes an error reply. A failure
        // found later must go through replyError, or Dart never gets an answer.
        PigeonChannel.setUpAsync(m, PREFIX + "getDuration", api == null ? null : (a, r) -> api.getDuration((String) a.get(0), reply(r)));
        PigeonChannel.setUpAsync(m, PREFIX + "playAssets", api == null ? null : (a, r) -> api.playAssets((String) a.get(0), reply(r)));
        PigeonChannel.setUpAsync(m, PREFIX + "playPackageAssets", api == null ? null
                : (a, r) -> api.playPackageAssets((String) a.get(0), (String) a.get(1), reply(r)));
        PigeonChannel.setUpAsync(m, PREFIX + "playFile", api == null ? null : (a, r) -> api.playFile((String) a.get(0), reply(r)));
        // The position arrives as Integer or Long depending on its size, so toLong widens it. For
        // example, 1500 arrives as Integer 1500 and is passed on as 1500L.
        PigeonChannel.setUpAsync(m, PREFIX + "playAssetsAt", api == null ? null
                : (a, r) -> api.playAssetsAt((String) a.get(0), toLong(a.get(1)), reply(r)));
        PigeonChannel.setUpAsync(m, PREFIX + "playFileAt", api == null ? null
                : (a, r) -> api.playFileAt((String) a.get(0), toLong(a.get(1)), reply(r)));
        PigeonChannel.setUp(m, PREFIX + "stop", api == null ? null : a -> {
            api.stop();
            return null;
        });
    }
}
