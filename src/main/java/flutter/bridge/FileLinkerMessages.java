/*
 * Holds both directions of FileLinkerApi. ReadyCallback is what FileLinkerHostApi binds so that
 * Dart can call in, and FileLinkerFlutterApi serves calls from native code toward Dart.
 */
package flutter.bridge;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * FileLinkerApi 通道的消息类型
 */
public class FileLinkerMessages {

    /** 平台端接口：Dart 端准备好后调用 onReady。 */
    public interface ReadyCallback {
        /**
         * The channel answers null only after this returns.
         */
        void onReady();
    }

    /**
     * 原生调用 Dart 端的接口。目前只保存通道所用的 messenger，尚无原生端调用的方法。
     */
    public static class FileLinkerFlutterApi {
        private final @NonNull BinaryMessenger binaryMessenger;

        public FileLinkerFlutterApi(@NonNull BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }
    }
}
