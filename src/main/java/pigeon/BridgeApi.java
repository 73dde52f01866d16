package pigeon;

import androidx.annotation.NonNull;

/**
 * SdkApi 通道的消息类型
 */
public class BridgeApi {

    /** 平台端接口：Dart 端请求初始化 SDK。通道由 flutter.bridge.SdkApiSetup 注册。 */
    public interface Initializer {
        void initialize();
    }

    /**
     * 原生调用 Dart 端的接口。目前只保存通道所用的 messenger，尚无原生端调用的方法。
     */
    public static class Bridge {
        private final @NonNull io.flutter.plugin.common.BinaryMessenger binaryMessenger;

        public Bridge(@NonNull io.flutter.plugin.common.BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }
    }
}
