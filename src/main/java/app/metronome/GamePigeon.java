/*
 * Defines the message channels between native code and Dart for the game screens. GameRecord
 * carries one game entry and is built either by its Builder on the native side or by fromList when
 * decoded; its setters refuse null. GameCodec sends a GameRecord as one type byte followed by its
 * nine-field list, and both GameApi and GameFlutterApi use that same codec instance. GameApi.setUp
 * registers a native handler for the jumpToGamePage channel, while GameFlutterApi sends
 * argument-free notifications the other way.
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
 * 游戏相关的 Pigeon 通道
 * <p>
 *   功能说明：
 *   1. GameApi：Dart 端请求打开某个节奏游戏
 *   2. GameFlutterApi：原生端通知 Dart 端打开会员页、游戏已关闭
 *   3. GameRecord：两端之间传递的游戏条目，以自定义类型 128 编码
 * </p>
 */
public final class GamePigeon {

    /**
     * Only a holder for the nested types; it is never instantiated.
     */
    private GamePigeon() {}

    /**
     * 游戏条目。在通道上以列表 [coverUrl, userMaxLevel, totalStars, userCurrentStars, name, id,
     * type, url, image] 传输。
     */
    public static final class GameRecord {
        /**
         * Each field starts null; the setters are the only writes and refuse null, so once build()
         * or fromList returns, every getter returns a non-null value.
         */
        private @NonNull String coverUrl;
        private @NonNull Long userMaxLevel;
        private @NonNull Long totalStars;
        private @NonNull Long userCurrentStars;
        private @NonNull String name;
        private @NonNull Long id;
        private @NonNull Long type;
        private @NonNull String url;
        private @NonNull String image;

        /** Only the Builder and fromList create records, so every field is set before use. */
        private GameRecord() {}

        @NonNull
        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(@NonNull String setterArg) {
            // A null argument throws before the assignment, so the previous value stays in place.
            coverUrl = requireField(setterArg, "coverUrl");
        }

        @NonNull
        public Long getUserMaxLevel() {
            return userMaxLevel;
        }

        /**
         * Numbers are held as Long; fromList widens Integer values before they reach these
         * setters.
         */
        public void setUserMaxLevel(@NonNull Long setterArg) {
            userMaxLevel = requireField(setterArg, "userMaxLevel");
        }

        @NonNull
        public Long getTotalStars() {
            return totalStars;
        }

        public void setTotalStars(@NonNull Long setterArg) {
            totalStars = requireField(setterArg, "totalStars");
        }

        @NonNull
        public Long getUserCurrentStars() {
            return userCurrentStars;
        }

        public void setUserCurrentStars(@NonNull Long setterArg) {
            userCurrentStars = requireField(setterArg, "userCurrentStars");
        }

        @NonNull
        public String getName() {
            return name;
        }

        public void setName(@NonNull String setterArg) {
            name = requireField(setterArg, "name");
        }

        @NonNull
        public Long getId() {
            return id;
        }

        public void setId(@NonNull Long setterArg) {
            id = requireField(setterArg, "id");
        }

        @NonNull
        public Long getType() {
            return type;
        }

        public void setType(@NonNull Long setterArg) {
            type = requireField(setterArg, "type");
        }

        @NonNull
        public String getUrl() {
            return url;
        }

        public void setUrl(@NonNull String setterArg) {
            url = requireField(setterArg, "url");
        }

        @NonNull
        public String getImage() {
            return image;
        }

        public void setImage(@NonNull String setterArg) {
            image = requireField(setterArg, "image");
        }

        /** Every field is non-null: a null is refused at once rather than sent on to Kotlin. */
        private static <T> T requireField(@Nullable T value, @NonNull String field) {
            // For example, setName(null) throws IllegalStateException with the message: Nonnull
            // field "name" is null.
            if (value == null) {
                throw new IllegalStateException("Nonnull field \"" + field + "\" is null.");
            }
            return value;
        }

        /**
         * 游戏条目构建器。build() 时每个字段都必须已设置，否则抛出 IllegalStateException。
         */
        public static final class Builder {
            /**
             * Nullable here so a partly filled builder can exist; null means not yet set.
             */
            private @Nullable String coverUrl;
            private @Nullable Long userMaxLevel;
            private @Nullable Long totalStars;
            private @Nullable Long userCurrentStars;
            private @Nullable String name;
            private @Nullable Long id;
            private @Nullable Long type;
            private @Nullable String url;
            private @Nullable String image;

            @NonNull
            public Builder setCoverUrl(@NonNull String setterArg) {
                // No check here: a null only fails later, inside build().
                coverUrl = setterArg;
                // Returning this allows chaining, e.g. new Builder().setName(n).setId(1L)...
                // .build().
                return this;
            }

            @NonNull
            public Builder setUserMaxLevel(@NonNull Long setterArg) {
                userMaxLevel = setterArg;
                return this;
            }

            @NonNull
            public Builder setTotalStars(@NonNull Long setterArg) {
                totalStars = setterArg;
                return this;
            }

            @NonNull
            public Builder setUserCurrentStars(@NonNull Long setterArg) {
                userCurrentStars = setterArg;
                return this;
            }

            @NonNull
            public Builder setName(@NonNull String setterArg) {
                name = setterArg;
                return this;
            }

            @NonNull
            public Builder setId(@NonNull Long setterArg) {
                id = setterArg;
                return this;
            }

            @NonNull
            public Builder setType(@NonNull Long setterArg) {
                type = setterArg;
                return this;
            }

            @NonNull
            public Builder setUrl(@NonNull String setterArg) {
                url = setterArg;
                return this;
            }

            @NonNull
            public Builder setImage(@NonNull String setterArg) {
                image = setterArg;
                return this;
            }

            @NonNull
            public GameRecord build() {
                // Fields are checked in this order, so the first unset one is named in the
                // exception: if both coverUrl and name are unset, the message names coverUrl and
                // no record is returned.
                GameRecord record = new GameRecord();
                record.setCoverUrl(coverUrl);
                record.setUserMaxLevel(userMaxLevel);
                record.setTotalStars(totalStars);
                record.setUserCurrentStars(userCurrentStars);
                record.setName(name);
                record.setId(id);
                record.setType(type);
                record.setUrl(url);
                record.setImage(image);
                return record;
            }
        }

        @NonNull
        ArrayList<Object> toList() {
            // Capacity 9, one slot per field; the positions here must match the indexes 0 to 8
            // read in fromList.
            ArrayList<Object> list = new ArrayList<>(9);
            list.add(coverUrl);
            list.add(userMaxLevel);
            list.add(totalStars);
            list.add(userCurrentStars);
            list.add(name);
            list.add(id);
            list.add(type);
            list.add(url);
            list.add(image);
            return list;
        }

        /**
         * The number fields may arrive as Integer (small values are written as int32), so each is
         * read as a Number. A missing field throws IllegalStateException, as build() does.
         */
        @NonNull
        static GameRecord fromList(@NonNull ArrayList<Object> list) {
            GameRecord record = new GameRecord();
            // A wrong element type throws ClassCastException and a list shorter than nine throws
            // IndexOutOfBoundsException, before any null check runs.
            record.setCoverUrl((String) list.get(0));
            record.setUserMaxLevel(toLong(list.get(1)));
            record.setTotalStars(toLong(list.get(2)));
            record.setUserCurrentStars(toLong(list.get(3)));
            record.setName((String) list.get(4));
            record.setId(toLong(list.get(5)));
            record.setType(toLong(list.get(6)));
            record.setUrl((String) list.get(7));
            record.setImage((String) list.get(8));
            return record;
        }

        @Nullable
        private static Long toLong(@Nullable Object value) {
            // Integer 5 becomes 5L and a Long passes unchanged; null stays null so the setter
            // reports the missing field by name.
            return value == null ? null : ((Number) value).longValue();
        }
    }

    /**
     * GameApi 与 GameFlutterApi 共用的编解码器：GameRecord 写作类型字节 128 加它的列表。
     */
    public static class GameCodec extends StandardMessageCodec {
        /**
         * The single shared instance; the private constructor keeps it the only one.
         */
        public static final GameCodec INSTANCE = new GameCodec();

        private GameCodec() {}

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // Java bytes are signed, so the type byte 0x80 written by writeValue reads back as
            // -128, which equals (byte) 128.
            if (type == (byte) 128) {
                // readValue decodes the list that follows the type byte, and fromList turns it
                // into a record.
                return GameRecord.fromList((ArrayList<Object>) readValue(buffer));
            }
            // Every other type byte falls back to the standard decoding.
            return super.readValueOfType(type, buffer);
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof GameRecord) {
                // write(128) emits the single byte 0x80 that readValueOfType checks for.
                stream.write(128);
                // The list goes back through writeValue, so its strings and numbers use the
                // standard encodings.
                writeValue(stream, ((GameRecord) value).toList());
            } else {
                // Anything that is not a GameRecord is written the standard way.
                super.writeValue(stream, value);
            }
        }
    }

    /**
     * GameApi 通道的平台端接口（Dart 调用原生）
     */
    public interface GameApi {
        /**
         * Called on each jumpToGamePage message; a throw from it becomes the error reply.
         */
        void jumpToGamePage(@NonNull GameRecord game, @NonNull Boolean isVip);

        @NonNull
        static MessageCodec<Object> getCodec() {
            // The same instance GameFlutterApi uses, so records encode and decode alike in both
            // directions.
            return GameCodec.INSTANCE;
        }

        /**
         * The channel replies [null] once jumpToGamePage returns, or the wrapError list when it
         * throws. A null api removes the handler.
         */
        static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable GameApi api) {
            {
                // The Dart side must use exactly this channel name for the messages to meet this
                // handler.
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger, "dev.flutter.pigeon.metronome.GameApi.jumpToGamePage", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, callback) -> {
                                ArrayList<Object> wrapped = new ArrayList<>();
                                // Arguments arrive as [game, isVip]. The casts run before the try,
                                // so a malformed message throws out of the handler.
                                ArrayList<Object> args = (ArrayList<Object>) message;
                                GameRecord game = (GameRecord) args.get(0);
                                Boolean isVip = (Boolean) args.get(1);
                                try {
                                    api.jumpToGamePage(game, isVip);
                                    // A successful call replies with a one-element list holding
                                    // null.
                                    wrapped.add(0, null);
                                } catch (Throwable exception) {
                                    // The error list from wrapError replaces the empty list, so
                                    // the reply carries the error in place of a result.
                                    wrapped = PigeonUtils.wrapError(exception);
                                }
                                callback.reply(wrapped);
                            });
                } else {
                    // Passing null removes any handler registered earlier on this channel.
                    channel.setMessageHandler(null);
                }
            }
        }
    }

    /**
     * 原生调用 Dart 端的接口
     */
    public static class GameFlutterApi {
        /**
         * Each send builds its channel from this messenger; nothing else is kept between calls.
         */
        private final @NonNull BinaryMessenger binaryMessenger;

        public GameFlutterApi(@NonNull BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        @NonNull
        static MessageCodec<Object> getCodec() {
            // Shared with GameApi, so both directions agree on how a GameRecord is encoded.
            return GameCodec.INSTANCE;
        }

        /** Asks the Dart side to open the membership page. */
        public void openVipPage(@NonNull PigeonUtils.Reply<Void> callback) {
            send("dev.flutter.pigeon.metronome.GameFlutterApi.openVipPage", callback);
        }

        /** Tells the Dart side that the game screen has closed. */
        public void notifyGameClosed(@NonNull PigeonUtils.Reply<Void> callback) {
            send("dev.flutter.pigeon.metronome.GameFlutterApi.notifyGameClosed", callback);
        }

        /**
         * Sends a message with no arguments (null). The callback gets null whatever comes back:
         * Dart's [null], an error list, or null when no Dart side answers.
         */
        private void send(@NonNull String channelName, @NonNull PigeonUtils.Reply<Void> callback) {
            // A new channel object per call, always with the given name and the shared codec.
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
            channel.send(null, channelReply -> callback.reply(null));
        }
    }
}
