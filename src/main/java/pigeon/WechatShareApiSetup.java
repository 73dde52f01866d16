/*
 * Binds every ShareHostApi method to its channel, casting each argument from the incoming list by
 * position in the order the interface declares. isWechatInstalled and launchMiniProgram are
 * registered as async and answer through the channel's reply. The rest answer null as soon as the
 * implementation returns.
 */
package pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flutter.bridge.PigeonChannel;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * ShareHostApi 通道注册类：dev.flutter.pigeon.flutter_sdk_wechat.ShareHostApi.&lt;方法名&gt;
 */
public final class WechatShareApiSetup {

    public static void setUp(@NonNull BinaryMessenger m, @Nullable WechatPigeonApi.ShareHostApi api) {
        String prefix = WechatPigeonApi.PREFIX + "ShareHostApi.";
        // r::reply becomes the WechatPigeonApi.Reply<Boolean>, so the answer is sent whenever the
        // implementation calls it.
        PigeonChannel.setUpAsync(m, prefix + "isWechatInstalled", api == null ? null : (a, r) -> api.isWechatInstalled(r::reply));
        PigeonChannel.setUp(m, prefix + "shareWebpageToTimeline", api == null ? null : a -> {
            // Index 3 is nullable; a null entry casts to byte[] as null without error.
            api.shareWebpageToTimeline((String) a.get(0), (String) a.get(1), (String) a.get(2), (byte[]) a.get(3));
            return null;
        });
        PigeonChannel.setUp(m, prefix + "shareImageToSession", api == null ? null : a -> {
            api.shareImageToSession((byte[]) a.get(0));
            return null;
        });
        PigeonChannel.setUp(m, prefix + "shareMiniProgram", api == null ? null : a -> {
            // Here the title is the last argument, at index 4, after the byte array.
            api.shareMiniProgram((String) a.get(0), (String) a.get(1), (String) a.get(2), (byte[]) a.get(3), (String) a.get(4));
            return null;
        });
        // Three strings come in, and the Reply<Void> callback is the channel's reply, so Dart
        // hears back only once the implementation replies.
        PigeonChannel.setUpAsync(m, prefix + "launchMiniProgram", api == null ? null
                : (a, r) -> api.launchMiniProgram((String) a.get(0), (String) a.get(1), (String) a.get(2), r::reply));
        PigeonChannel.setUp(m, prefix + "openBusinessView", api == null ? null : a -> {
            api.openBusinessView((String) a.get(0), (String) a.get(1));
            return null;
        });
        PigeonChannel.setUp(m, prefix + "shareTextToSession", api == null ? null : a -> {
            api.shareTextToSession((String) a.get(0));
            return null;
        });
        PigeonChannel.setUp(m, prefix + "shareTextToTimeline", api == null ? null : a -> {
            api.shareTextToTimeline((String) a.get(0));
            return null;
        });
        PigeonChannel.setUp(m, prefix + "shareWebpageToSession", api == null ? null : a -> {
            api.shareWebpageToSession((String) a.get(0), (String) a.get(1), (String) a.get(2), (byte[]) a.get(3));
            return null;
        });
        PigeonChannel.setUp(m, prefix + "shareImageToTimeline", api == null ? null : a -> {
            api.shareImageToTimeline((byte[]) a.get(0));
            return null;
        });
    }
}
