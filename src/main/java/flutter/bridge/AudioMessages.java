package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * AudioApi 通道的消息类型：播放 Flutter 资源与本地文件。
 */
public class AudioMessages {

    /** Answers one call, once: with a value, or with an error. */
    public interface Reply<T> {
        void reply(T reply);

        void replyError(@NonNull Throwable error);
    }

    public interface AudioHostApi {
        /** The duration in milliseconds. */
        void getDuration(@NonNull String path, @Nullable Reply<Long> c);
        /** Each play method answers when playback completes. */
        void playAssets(@NonNull String path, @Nullable Reply<Void> c);
        void playPackageAssets(@NonNull String path, @NonNull String packageName, @Nullable Reply<Void> c);
        void playFile(@NonNull String path, @Nullable Reply<Void> c);
        void playAssetsAt(@NonNull String path, @NonNull Long position, @Nullable Reply<Void> c);
        void playFileAt(@NonNull String path, @NonNull Long position, @Nullable Reply<Void> c);
        void stop();
    }

    /** The channel's answer, as the Reply that the api answers through. */
    static <T> Reply<T> reply(PigeonChannel.Result result) {
        return new Reply<T>() {
            @Override
            public void reply(T reply) {
                result.reply(reply);
            }

            @Override
            public void replyError(@NonNull Throwable error) {
                result.error(error);
            }
        };
    }
}
