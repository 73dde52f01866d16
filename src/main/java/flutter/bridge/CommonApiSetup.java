/*
 * Exposes the CommonApi host interface to Dart by binding one BasicMessageChannel per operation on
 * the given BinaryMessenger, each named dev.flutter.pigeon.flutter_sdk_base.CommonApi plus an
 * operation suffix. With a non-null api, each handler takes its arguments from the incoming list,
 * calls the matching CommonApi method and replies with a list whose first item is the result, or
 * null for void methods. The synchronous handlers catch any Throwable and reply with the
 * three-item list from PigeonUtils.wrapError instead. The file-sharing and save handlers reply
 * later, and only when the implementation calls back through PigeonUtils.Reply. Calling setUp with
 * a null api clears every handler, so the same method both registers and unregisters.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 *
 * 通用接口设置类
 * <p>
 *   功能说明：
 *   1. 初始化系统通用功能的 Pigeon 通道，包括隐私管理、应用商店跳转、系统文件分享等
 *   2. 提供设备基础数据上报的 Android 和 iOS 分别处理接口
 *   3. 处理跨平台的 URL 跳转和系统功能访问
 * </p>
 *
 */
public final class CommonApiSetup {
    /**
     * StandardMessageCodec encodes every value these channels carry: null, Boolean, String and the
     * ArrayList used for both arguments and replies.
     */
    @NonNull
    public static io.flutter.plugin.common.MessageCodec<Object> messageCodec() {
        return new StandardMessageCodec();
    }
    /**
     * Each brace-scoped block is independent, which lets the local name channel be reused. Every
     * channel has its own name, so the order of registration has no effect on routing.
     */
    public static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable PigeonUtils.CommonApi api) {
        {
            // messageCodec() builds a new StandardMessageCodec on every call, so each channel holds
            // its own codec instance.
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.agreePrivacy", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            // The reply list is a local built fresh for each message, so repeated
                            // calls never share reply state.
                            ArrayList<Object> wrapped = new ArrayList<>();
                            try {
                                api.agreePrivacy();
                                // A void call still adds an item at index 0. Success is therefore
                                // [null], which differs in length from the three-item error list.
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                // Catching Throwable rather than only Exception means Errors
                                // raised by the implementation also become an error reply instead
                                // of escaping the handler. The list is replaced, not appended to.
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            // On this path exactly one reply is sent per incoming message, whether
                            // it is a success or an error.
                            callback.reply(wrapped);
                        });
            } else {
                // Passing null removes whatever handler this channel name had, which is how
                // setUp(messenger, null) tears the channel down.
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.showPrivacy", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            try {
                                // showPrivacy returns a non-null Boolean, so the reply is [true]
                                // or [false]. If the call throws, the error list replaces this.
                                wrapped.add(0, api.showPrivacy());
                            } catch (Throwable exception) {
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            callback.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.showGoodComment", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            try {
                                api.showGoodComment();
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            callback.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.showAlertNotification", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            try {
                                api.showAlertNotification();
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            callback.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // The channel suffix is uploadBaseValueAndroid while the invoked method is
            // uploadAndroidBaseValue, so the Dart side reaches it only by the channel name written
            // here. The iOS pair below follows the same pattern.
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.uploadBaseValueAndroid", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            try {
                                api.uploadAndroidBaseValue();
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            callback.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.uploadBaseValueIOS", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            try {
                                api.uploadIosBaseValue();
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            callback.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.goAppStore", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            // The message is expected to be a list whose first item is the app id
                            // String. These unchecked casts sit before the try block, so a message
                            // of another shape throws out of the handler without producing a
                            // wrapError reply.
                            ArrayList<Object> args = (ArrayList<Object>) message;
                            String appId = (String) args.get(0);
                            try {
                                api.goAppStore(appId);
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            callback.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.jumpToMarket", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            ArrayList<Object> args = (ArrayList<Object>) message;
                            String packageName = (String) args.get(0);
                            try {
                                api.jumpToMarket(packageName);
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            callback.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.jumpToApp", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            ArrayList<Object> args = (ArrayList<Object>) message;
                            String packageName = (String) args.get(0);
                            try {
                                api.jumpToApp(packageName);
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            callback.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.CommonApi.jumpToBrowser", messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            ArrayList<Object> args = (ArrayList<Object>) message;
                            // This uses the same single-String argument layout as goAppStore. The
                            // url is forwarded unchanged, with no parsing or checks here.
                            String url = (String) args.get(0);
                            try {
                                api.jumpToBrowser(url);
                                wrapped.add(0, null);
                            } catch (Throwable exception) {
                                wrapped = PigeonUtils.wrapError(exception);
                            }
                            callback.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger,
                            "dev.flutter.pigeon.flutter_sdk_base.CommonApi.openSystemFileSharing",
                            messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            // wrapped is never reassigned in this handler, so the anonymous Reply
                            // below can capture it. There is no try block here, so exceptions from
                            // openSystemFileSharing do not become an error reply.
                            ArrayList<Object> wrapped = new ArrayList<>();
                            ArrayList<Object> args = (ArrayList<Object>) message;
                            String path = (String) args.get(0);
                            // The handler returns right after this call. The Dart side gets its
                            // answer only when the implementation invokes the Reply, possibly
                            // later.
                            api.openSystemFileSharing(
                                    path,
                                    new PigeonUtils.Reply<Void>() {
                                        @Override
                                        public void reply(Void reply) {
                                            // The Void argument is ignored and null is stored
                                            // instead, giving the same [null] success shape as the
                                            // synchronous void methods.
                                            wrapped.add(0, null);
                                            callback.reply(wrapped);
                                        }
                                    });
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger,
                            "dev.flutter.pigeon.flutter_sdk_base.CommonApi.saveFileToUser",
                            messageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            ArrayList<Object> args = (ArrayList<Object>) message;
                            String path = (String) args.get(0);
                            api.saveFileToUser(
                                    path,
                                    new PigeonUtils.Reply<Boolean>() {
                                        @Override
                                        public void reply(Boolean reply) {
                                            // The Boolean from the implementation is forwarded as
                                            // is, so Dart receives [true], [false], or [null] if
                                            // the implementation passes null.
                                            wrapped.add(0, reply);
                                            callback.reply(wrapped);
                                        }
                                    });
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
    }
}
