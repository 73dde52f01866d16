/*
 * Defines the message channels through which Dart calls native metronome features. MetronomeApi
 * lists the native methods, and its setUp registers one handler per method, each on its own
 * channel named after it. Every handler unpacks the argument list by position, widens numbers to
 * Long, calls the method, and replies with a one-element result list or the wrapError list.
 * Passing a null api to setUp clears all those handlers. MetronomeFlutterApi only holds a
 * messenger.
 */
package app.metronome;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import flutter.bridge.PigeonUtils;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * 节拍器相关的 Pigeon 通道
 * <p>
 *   功能说明：
 *   1. MetronomeApi：Dart 端调用的节拍器原生功能（小组件、通知权限、点击音、保活）
 *   2. MetronomeFlutterApi：原生调用 Dart 端的入口
 * </p>
 */
public final class MetronomePigeon {

    /**
     * Only a holder for the nested types; it is never instantiated.
     */
    private MetronomePigeon() {}

    /**
     * MetronomeApi 通道的平台端接口（Dart 调用原生）
     */
    public interface MetronomeApi {
        void updateWidgetPracticeTime();
        @NonNull
        Boolean hasNotificationPermission();
        void openStatisticsPage();
        /**
         * Reached from the playSystemSound channel after the Number argument is widened to Long.
         */
        void playSystemSound(@NonNull Long time);
        void keepAlive(@NonNull Boolean open);
        void requestNotification();
        /**
         * Both values come from a two-element argument list in this order.
         */
        void updateWidgetSetting(@NonNull Long tempoCount, @NonNull Long tempoNote);

        @NonNull
        static MessageCodec<Object> getCodec() {
            // Returns a new standard codec on each call; it is enough here because every argument
            // and result is a Boolean, a number or null.
            return new StandardMessageCodec();
        }

        /**
         * Each block pairs one channel name with one MetronomeApi method. Every channel replies
         * [result] ([null] for void methods), or the wrapError list when the method throws. When
         * api is null, every channel is given null in place of a handler.
         */
        static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable MetronomeApi api) {
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger, "dev.flutter.pigeon.metronome.MetronomeApi.updateWidgetPracticeTime", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, callback) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    // The incoming message is never read; any arguments sent are
                                    // ignored.
                                    api.updateWidgetPracticeTime();
                                    // Success replies [null], matching the void return.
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
                                binaryMessenger, "dev.flutter.pigeon.metronome.MetronomeApi.hasNotificationPermission", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, callback) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    // The result fills index 0, so a granted permission replies
                                    // [true].
                                    wrapped.add(0, api.hasNotificationPermission());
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
                                binaryMessenger, "dev.flutter.pigeon.metronome.MetronomeApi.openStatisticsPage", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, callback) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    api.openStatisticsPage();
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
                                binaryMessenger, "dev.flutter.pigeon.metronome.MetronomeApi.playSystemSound", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, callback) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                // The casts run before the try, so a malformed message throws out
                                // of the handler instead of producing an error reply.
                                ArrayList<Object> args = (ArrayList<Object>) message;
                                // Small numbers arrive as Integer, larger ones as Long.
                                Number time = (Number) args.get(0);
                                try {
                                    // A null element is passed on as null here; otherwise, e.g.,
                                    // Integer 120 becomes 120L.
                                    api.playSystemSound(time == null ? null : time.longValue());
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
                                binaryMessenger, "dev.flutter.pigeon.metronome.MetronomeApi.keepAlive", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, callback) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                ArrayList<Object> args = (ArrayList<Object>) message;
                                // A Dart bool arrives as a Boolean and is passed on as it is.
                                Boolean open = (Boolean) args.get(0);
                                try {
                                    // A throw from keepAlive is caught below and returned as the
                                    // error reply.
                                    api.keepAlive(open);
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
                                binaryMessenger, "dev.flutter.pigeon.metronome.MetronomeApi.requestNotification", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, callback) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                try {
                                    // requestNotification takes no arguments, so the message is
                                    // not read.
                                    api.requestNotification();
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
                                binaryMessenger, "dev.flutter.pigeon.metronome.MetronomeApi.updateWidgetSetting", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, callback) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                // Arguments arrive as [tempoCount, tempoNote], matched by position.
                                ArrayList<Object> args = (ArrayList<Object>) message;
                                // For a message of [4, 4], both values arrive as Integer 4 and
                                // reach updateWidgetSetting as 4L and 4L.
                                Number tempoCount = (Number) args.get(0);
                                Number tempoNote = (Number) args.get(1);
                                try {
                                    api.updateWidgetSetting(
                                            tempoCount == null ? null : tempoCount.longValue(),
                                            tempoNote == null ? null : tempoNote.longValue());
                                    // A void result, so success replies [null].
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    wrapped = PigeonUtils.wrapError(exception);
                                }
                                callback.reply(wrapped);
                            });
                } else {
                    // The last of the seven channels; with a null api each one gets a null handler
                    // in the same way.
                    channel.setMessageHandler(null);
                }
            }
        }
    }

    /**
     * 原生调用 Dart 端的接口。目前只保存通道所用的 messenger，尚无原生端调用的方法。
     */
    public static class MetronomeFlutterApi {
        private final @NonNull BinaryMessenger binaryMessenger;

        public MetronomeFlutterApi(@NonNull BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }
    }
}
