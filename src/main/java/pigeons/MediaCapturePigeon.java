/*
 * Carries screen and audio capture requests from Dart to a MediaCaptureHostApi, and every call is
 * registered as async. Start calls get a VoidResult made by voidResult, which maps success to a
 * null reply and failure to the channel's error. Stop calls answer with the file path through
 * StringResult.
 */
package pigeons;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flutter.bridge.PigeonChannel;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * 媒体采集（录屏、录音）的 Pigeon 通道：dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.&lt;方法名&gt;
 */
public class MediaCapturePigeon {

    /** Answers a call that returns nothing. */
    public interface VoidResult {
        void success();

        void error(@NonNull Throwable error);
    }

    /** Answers a call that returns a string. */
    public interface StringResult {
        /**
         * StringResult has no error method, so a stop call can be answered only with a path.
         */
        void success(@NonNull String result);
    }

    public interface MediaCaptureHostApi {
        /** delay is in milliseconds. */
        void startScreenCapture(@NonNull Boolean hasAudio, @NonNull String filePath, @NonNull Long delay, @NonNull VoidResult result);
        /** Answers with the recorded file's path. */
        void stopScreenCapture(@NonNull StringResult result);
        void startAudioCapture(@NonNull String filePath, @NonNull Long delay, @NonNull VoidResult result);
        void stopAudioCapture(@NonNull StringResult result);

        static void setUp(@NonNull BinaryMessenger m, @Nullable MediaCaptureHostApi api) {
            String prefix = "dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.";
            PigeonChannel.setUpAsync(m, prefix + "startScreenCapture", api == null ? null
                    : (a, r) -> api.startScreenCapture((Boolean) a.get(0), (String) a.get(1), PigeonChannel.toLong(a.get(2)), voidResult(r)));
            // StringResult has a single method, so r::reply fits it and the path becomes the
            // reply.
            PigeonChannel.setUpAsync(m, prefix + "stopScreenCapture", api == null ? null : (a, r) -> api.stopScreenCapture(r::reply));
            PigeonChannel.setUpAsync(m, prefix + "startAudioCapture", api == null ? null
                    : (a, r) -> api.startAudioCapture((String) a.get(0), PigeonChannel.toLong(a.get(1)), voidResult(r)));
            PigeonChannel.setUpAsync(m, prefix + "stopAudioCapture", api == null ? null : (a, r) -> api.stopAudioCapture(r::reply));
        }
    }

    /**
     * Package-private adapter used by both start calls; each returned object forwards to the one
     * channel result it was made with.
     */
    static VoidResult voidResult(PigeonChannel.Result result) {
        return new VoidResult() {
            @Override
            public void success() {
                result.reply(null);
            }

            @Override
            public void error(@NonNull Throwable error) {
                result.error(error);
            }
        };
    }
}
