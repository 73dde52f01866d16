/*
 * Connects recorded-result playback between Dart and the host. FilePlayApi.setUp registers the
 * play and stop calls that Dart makes, and FilePlayFlutterApi pushes the position and the length
 * back to Dart over its own messenger. Both build their channel names from one prefix plus the
 * interface name and the method.
 */
package pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;

import flutter.bridge.PigeonChannel;
import flutter.bridge.PigeonUtils;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;

/**
 * 练习结果音频播放的 Pigeon 通道
 * <p>
 *   功能说明：
 *   1. FilePlayApi：Dart 调用原生播放、停止一段录音 dev.flutter.pigeon.flutter_sdk_practice.FilePlayApi.&lt;方法名&gt;
 *   2. FilePlayFlutterApi：原生把播放进度与时长发回 Dart
 * </p>
 */
public class FilePlayPigeon {
    /**
     * Both directions share this prefix, so a name reads prefix, interface, dot, method, for
     * example dev.flutter.pigeon.flutter_sdk_practice.FilePlayApi.playResult.
     */
    private static final String PREFIX = "dev.flutter.pigeon.flutter_sdk_practice.";

    public interface FilePlayApi {
        /** Plays audioPath from startTime to endTime (milliseconds). */
        void playResult(@NonNull String audioPath, @NonNull Long startTime, @NonNull Long endTime, @NonNull Long volume);
        void stopResultAudio();

        static void setUp(@NonNull BinaryMessenger m, @Nullable FilePlayApi api) {
            PigeonChannel.setUp(m, PREFIX + "FilePlayApi.playResult", api == null ? null : a -> {
                // Arguments arrive as a list in the order path, start, end, volume. The three
                // numbers go through PigeonChannel.toLong rather than a cast, since the codec may
                // deliver a small Dart int as Integer.
                api.playResult((String) a.get(0), PigeonChannel.toLong(a.get(1)), PigeonChannel.toLong(a.get(2)), PigeonChannel.toLong(a.get(3)));
                return null;
            });
            PigeonChannel.setUp(m, PREFIX + "FilePlayApi.stopResultAudio", api == null ? null : a -> {
                api.stopResultAudio();
                return null;
            });
        }
    }

    /** Each callback hears null once Dart has answered, or the error. */
    public static class FilePlayFlutterApi {
        private final @NonNull BinaryMessenger binaryMessenger;

        public FilePlayFlutterApi(@NonNull BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /** progress is the playback position in seconds. */
        public void notifyProgress(@NonNull Double progress, @Nullable PigeonUtils.Reply<FlutterException> callback) {
            // The channel carries an argument list, so the single value is wrapped in a one-item
            // list.
            PigeonChannel.send(binaryMessenger, PREFIX + "FilePlayFlutterApi.notifyProgress", Collections.singletonList(progress), callback);
        }

        public void notifyDuration(@NonNull Long duration, @Nullable PigeonUtils.Reply<FlutterException> callback) {
            PigeonChannel.send(binaryMessenger, PREFIX + "FilePlayFlutterApi.notifyDuration", Collections.singletonList(duration), callback);
        }
    }
}
