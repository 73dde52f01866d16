/*
 * Declares the WeChat Pigeon types under one channel prefix. There are two host interfaces that
 * Dart calls, which WechatLoginApiSetup and WechatShareApiSetup register, and ShareFlutterApi,
 * which sends to Dart over the messenger it was built with. Reply lets host methods that answer
 * later hand back their value.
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
 * 微信登录与分享的 Pigeon 消息类型（通道前缀 dev.flutter.pigeon.flutter_sdk_wechat.）
 * <p>
 *   功能说明：
 *   1. LoginHostApi：退出登录、扫码登录（由 WechatLoginApiSetup 注册）
 *   2. ShareHostApi：分享文字、图片、网页、小程序，打开小程序与客服（由 WechatShareApiSetup 注册）
 *   3. ShareFlutterApi：原生把登录二维码与微信事件发回 Dart
 * </p>
 */
public class WechatPigeonApi {
    /**
     * Package-private so that the setup classes in this package can build channel names from it;
     * each name is the prefix, the interface name, a dot and the method.
     */
    static final String PREFIX = "dev.flutter.pigeon.flutter_sdk_wechat.";

    /** Answers one call, once. */
    public interface Reply<T> {
        void reply(T reply);
    }

    public interface LoginHostApi {
        void logout();
        /** The QR code image reaches Dart through ShareFlutterApi.sendQrCode. */
        void wechatGetCodeByQR();
    }

    public interface ShareHostApi {
        /**
         * The answer goes through callback rather than a return value, so an implementation may
         * reply after the call has returned; the setup class ties callback to the channel's reply.
         */
        void isWechatInstalled(@Nullable Reply<Boolean> callback);
        void shareWebpageToTimeline(@NonNull String url, @NonNull String title, @NonNull String content, @Nullable byte[] bs);
        void shareImageToSession(@NonNull byte[] image);
        void shareMiniProgram(@NonNull String url, @NonNull String miniId, @NonNull String path, @Nullable byte[] bs, @NonNull String title);
        /**
         * Reply<Void> carries only completion: the implementation replies null when it is done.
         */
        void launchMiniProgram(@NonNull String appId, @NonNull String ghId, @NonNull String path, @Nullable Reply<Void> callback);
        void openBusinessView(@NonNull String corpId, @NonNull String url);
        void shareTextToSession(@NonNull String text);
        void shareTextToTimeline(@NonNull String text);
        void shareWebpageToSession(@NonNull String url, @NonNull String title, @NonNull String content, @Nullable byte[] bs);
        void shareImageToTimeline(@NonNull byte[] image);
    }

    /** Each callback hears null once Dart has answered, or the error. */
    public static class ShareFlutterApi {
        private final @NonNull BinaryMessenger binaryMessenger;

        public ShareFlutterApi(@NonNull BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /** The login QR code, as image bytes. */
        public void sendQrCode(@NonNull byte[] image, @Nullable PigeonUtils.Reply<FlutterException> callback) {
            // The byte array is wrapped in a one-item list to form the argument list.
            PigeonChannel.send(binaryMessenger, PREFIX + "ShareFlutterApi.sendQrCode", Collections.singletonList(image), callback);
        }

        public void sendEvent(@NonNull String payload, @Nullable PigeonUtils.Reply<FlutterException> callback) {
            PigeonChannel.send(binaryMessenger, PREFIX + "ShareFlutterApi.sendEvent", Collections.singletonList(payload), callback);
        }
    }
}
