/*
 * Registers the two LoginHostApi calls, logout and QR-code sign-in, against one
 * WechatPigeonApi.LoginHostApi. Neither call takes arguments or returns a value, so each handler
 * replies null.
 */
package pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flutter.bridge.PigeonChannel;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * LoginHostApi 通道注册类：dev.flutter.pigeon.flutter_sdk_wechat.LoginHostApi.&lt;方法名&gt;
 */
public final class WechatLoginApiSetup {

    public static void setUp(@NonNull BinaryMessenger m, @Nullable WechatPigeonApi.LoginHostApi api) {
        // PREFIX is package-private in WechatPigeonApi, and this class can read it because it
        // shares the pigeon package.
        String prefix = WechatPigeonApi.PREFIX + "LoginHostApi.";
        PigeonChannel.setUp(m, prefix + "logout", api == null ? null : a -> {
            api.logout();
            return null;
        });
        PigeonChannel.setUp(m, prefix + "wechatGetCodeByQR", api == null ? null : a -> {
            api.wechatGetCodeByQR();
            return null;
        });
    }
}
