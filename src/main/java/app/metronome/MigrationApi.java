/*
 * Lets the Dart side fetch the stored settings as one MigrationData over a single message channel.
 * setUp installs a handler that ignores the incoming message and passes a fresh MigrationReply to
 * the api. The api answers later through that reply, which sends either a one-item list holding
 * the result or PigeonUtils.wrapError's list. MigrationCodec carries the MigrationData inside that
 * list.
 */
package app.metronome;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import flutter.bridge.PigeonUtils;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * 旧版设置迁移接口
 * <p>
 *   功能说明：
 *   Dart 端首次启动时通过它读取原生版本保存的节拍器设置（MigrationData）。
 * </p>
 */
public interface MigrationApi {
    /**
     * Called by setUp's handler once per request. Nothing reaches Dart until the implementation
     * completes the reply it is given.
     */
    void getAllMigrationData(@NonNull MigrationReply<MigrationData> result);

    /**
     * 编解码器：MigrationData 写作类型字节 128 加它的列表，其余类型交给 StandardMessageCodec。
     */
    class MigrationCodec extends StandardMessageCodec {
        /**
         * Holds no state, so one instance serves every channel. The private constructor keeps it
         * the only one.
         */
        public static final MigrationCodec INSTANCE = new MigrationCodec();

        private MigrationCodec() {}

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            if (type == (byte) 128) {
                // Reads the nested list with this same codec, then rebuilds the object by
                // position. The list must therefore be laid out as MigrationData.toList writes it.
                return MigrationData.fromList((ArrayList<Object>) readValue(buffer));
            }
            return super.readValueOfType(type, buffer);
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            // Checked before the parent, which does not know MigrationData and would reject it.
            if (value instanceof MigrationData) {
                stream.write(128);
                writeValue(stream, ((MigrationData) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    @NonNull
    static MessageCodec<Object> getCodec() {
        return MigrationCodec.INSTANCE;
    }

    /**
     * The reply goes out only when the api calls success or error on the MigrationReply. There is
     * no try here, so an exception thrown by getAllMigrationData itself is not wrapped. A null api
     * removes the handler.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable MigrationApi api) {
        {
            // The name and the codec must be the same ones the Dart caller uses.
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, "dev.flutter.pigeon.metronome.MigrationApi.getAllMigrationData", getCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, callback) -> {
                            ArrayList<Object> wrapped = new ArrayList<>();
                            // The message carries no arguments and is ignored.
                            api.getAllMigrationData(
                                    new MigrationReply<MigrationData>() {
                                        @Override
                                        public void success(MigrationData result) {
                                            // add(0, result) on the empty list yields [result],
                                            // even when result is null, so a null answer still
                                            // replies with one item.
                                            wrapped.add(0, result);
                                            callback.reply(wrapped);
                                        }

                                        @Override
                                        public void error(@NonNull Throwable error) {
                                            // The error list replaces the one-item list; wrapped
                                            // stays unused on this path.
                                            callback.reply(PigeonUtils.wrapError(error));
                                        }
                                    });
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
    }
}
