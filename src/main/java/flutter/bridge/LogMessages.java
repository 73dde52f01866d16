/*
 * Declares LogHostApi together with a static setUp on that interface, which binds each of its
 * three methods to a channel under the LogApi prefix. Each handler casts the positional String
 * arguments, calls the api and answers null.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * LogApi 通道的消息类型：Dart 端写日志与上传日志文件。
 */
public class LogMessages {

    public interface LogHostApi {
        void logError(@NonNull String userId);
        void info(@NonNull String log);
        void logTagged(@NonNull String filePath, @NonNull String userId, @NonNull String businessType);

        /** Channels dev.flutter.pigeon.flutter_sdk_base.LogApi.&lt;方法名&gt; */
        static void setUp(@NonNull BinaryMessenger m, @Nullable LogHostApi api) {
            String prefix = "dev.flutter.pigeon.flutter_sdk_base.LogApi.";
            // A null api clears all three handlers. An argument that is not a String throws, and
            // the error is answered as an error list.
            PigeonChannel.setUp(m, prefix + "logError", api == null ? null : a -> {
                api.logError((String) a.get(0));
                return null;
            });
            PigeonChannel.setUp(m, prefix + "info", api == null ? null : a -> {
                api.info((String) a.get(0));
                return null;
            });
            PigeonChannel.setUp(m, prefix + "logTagged", api == null ? null : a -> {
                // The arguments come in the order filePath, userId, businessType; Dart must send
                // them in that order.
                api.logTagged((String) a.get(0), (String) a.get(1), (String) a.get(2));
                return null;
            });
        }
    }
}
