package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * Pigeon 通道的公共部分
 * <p>
 *   功能说明：
 *   1. 平台端：一个通道对应一个方法，消息是参数列表，回复 [result]；方法抛出时回复
 *      PigeonUtils.wrapError 的三项错误列表。api 为 null 时清除通道的处理器。
 *   2. Dart 端：原生向 Dart 发送参数列表，回调收到 null（成功）或错误。
 * </p>
 */
public final class PigeonChannel {
    private PigeonChannel() {}

    /** One channel's answer: reply once with the result, or with an error. */
    public interface Result {
        void reply(@Nullable Object result);

        void error(@NonNull Throwable error);
    }

    /** Handles one message; answers through result, now or later. */
    public interface Handler {
        void handle(@Nullable ArrayList<Object> args, @NonNull Result result) throws Throwable;
    }

    /** A handler that answers with what it returns (null for void methods). */
    public interface SyncHandler {
        @Nullable
        Object handle(@Nullable ArrayList<Object> args) throws Throwable;
    }

    public static void setUp(@NonNull BinaryMessenger messenger, @NonNull String name, @Nullable SyncHandler handler) {
        setUp(messenger, name, new StandardMessageCodec(), handler == null ? null : (args, result) -> result.reply(handler.handle(args)));
    }

    public static void setUpAsync(@NonNull BinaryMessenger messenger, @NonNull String name, @Nullable Handler handler) {
        setUp(messenger, name, new StandardMessageCodec(), handler);
    }

    @SuppressWarnings("unchecked")
    public static void setUp(@NonNull BinaryMessenger messenger, @NonNull String name, @NonNull MessageCodec<Object> codec, @Nullable Handler handler) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger, name, codec);
        if (handler == null) {
            channel.setMessageHandler(null);
            return;
        }
        channel.setMessageHandler(
                (message, callback) -> {
                    Result result = new Result() {
                        @Override
                        public void reply(Object value) {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            wrapped.add(value);
                            callback.reply(wrapped);
                        }

                        @Override
                        public void error(Throwable error) {
                            callback.reply(PigeonUtils.wrapError(error));
                        }
                    };
                    try {
                        handler.handle((ArrayList<Object>) message, result);
                    } catch (Throwable exception) {
                        result.error(exception);
                    }
                });
    }

    /**
     * Sends args to Dart. done hears null once Dart has answered, the error Dart answered with, or
     * "channel-error" when no Dart side answers on the channel.
     */
    public static void send(@NonNull BinaryMessenger messenger, @NonNull String name, @Nullable List<Object> args,
                            @Nullable PigeonUtils.Reply<FlutterException> done) {
        new BasicMessageChannel<>(messenger, name, new StandardMessageCodec()).send(
                args == null ? null : new ArrayList<>(args),
                reply -> {
                    if (done == null) {
                        return;
                    }
                    if (!(reply instanceof List)) {
                        done.reply(new FlutterException("channel-error", "Unable to establish connection on channel: " + name + ".", ""));
                    } else if (((List<?>) reply).size() > 1) {
                        List<?> error = (List<?>) reply;
                        done.reply(new FlutterException((String) error.get(0), (String) error.get(1), error.get(2)));
                    } else {
                        done.reply(null);
                    }
                });
    }

    /** A Dart int arrives as Integer when small, Long otherwise. */
    @Nullable
    public static Long toLong(@Nullable Object number) {
        return number == null ? null : ((Number) number).longValue();
    }
}
