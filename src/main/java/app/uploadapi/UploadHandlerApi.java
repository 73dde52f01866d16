/*
 * Connects four Dart-to-host upload calls and one host-to-Dart progress call to channels named
 * PREFIX plus interface and method name. setUp registers an async handler per method. Each handler
 * reads the five arguments by position and wraps that message's reply in a Result, so an
 * implementation answers later through success or error. With a null api, each channel gets a null
 * handler. UploadFlutterApi sends onProgress messages the other way on a messenger it holds.
 */
package app.uploadapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Map;

import flutter.bridge.PigeonChannel;
import flutter.bridge.PigeonUtils;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;

/**
 * 文件上传的 Pigeon 通道：dev.flutter.pigeon.upload.UploadHandlerApi.&lt;方法名&gt;
 * <p>
 *   每个方法上传一个本地文件，参数依次为 filePath、uuid、group、bizName、privacy；
 *   成功时回复上传结果 {uuid, group, fileName, url}，url 即文件在服务器上的位置。
 * </p>
 */
public interface UploadHandlerApi {

    /** Answers one upload, once. */
    interface Result {
        /**
         * The map goes to the channel reply unchanged, so its values must be types the channel
         * codec can write.
         */
        void success(@NonNull Map<String, Object> result);

        void error(@NonNull Throwable error);
    }

    /** Typed by the extension: .json as application/json, anything else as a byte stream. */
    void uploadMimeFile(@NonNull String filePath, @NonNull String uuid, @NonNull String group, @NonNull String bizName, @NonNull Long privacy, @NonNull Result result);
    /** Typed as the path's MIME type. */
    void uploadRawFile(@NonNull String filePath, @NonNull String uuid, @NonNull String group, @NonNull String bizName, @NonNull Long privacy, @NonNull Result result);
    void uploadPdfFile(@NonNull String filePath, @NonNull String uuid, @NonNull String group, @NonNull String bizName, @NonNull Long privacy, @NonNull Result result);
    /** Like uploadRawFile; the progress goes to Dart through UploadFlutterApi.onProgress. */
    void uploadWithProgress(@NonNull String filePath, @NonNull String uuid, @NonNull String group, @NonNull String bizName, @NonNull Long privacy, @NonNull Result result);

    /**
     * Shared by every channel name in both directions, so the Dart side must use the same prefix.
     */
    String PREFIX = "dev.flutter.pigeon.upload.";

    static void setUp(@NonNull BinaryMessenger m, @Nullable UploadHandlerApi api) {
        // A message with fewer than five items throws at the first missing index. Each call gets
        // its own Result bound to that message's reply.
        PigeonChannel.setUpAsync(m, PREFIX + "UploadHandlerApi.uploadMimeFile", api == null ? null
                : (a, r) -> api.uploadMimeFile((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), PigeonChannel.toLong(a.get(4)), result(r)));
        PigeonChannel.setUpAsync(m, PREFIX + "UploadHandlerApi.uploadRawFile", api == null ? null
                : (a, r) -> api.uploadRawFile((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), PigeonChannel.toLong(a.get(4)), result(r)));
        PigeonChannel.setUpAsync(m, PREFIX + "UploadHandlerApi.uploadPdfFile", api == null ? null
                : (a, r) -> api.uploadPdfFile((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), PigeonChannel.toLong(a.get(4)), result(r)));
        PigeonChannel.setUpAsync(m, PREFIX + "UploadHandlerApi.uploadWithProgress", api == null ? null
                : (a, r) -> api.uploadWithProgress((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), PigeonChannel.toLong(a.get(4)), result(r)));
    }

    /**
     * Adds no checks: each success or error call goes straight to r.
     */
    static Result result(PigeonChannel.Result r) {
        return new Result() {
            @Override
            public void success(@NonNull Map<String, Object> result) {
                r.reply(result);
            }

            @Override
            public void error(@NonNull Throwable error) {
                r.error(error);
            }
        };
    }

    /** 原生把上传进度发回 Dart：onProgress(uuid, progress)，progress 从 0 到 1。 */
    class UploadFlutterApi {
        /**
         * The messenger given at construction carries every onProgress message.
         */
        private final @NonNull BinaryMessenger binaryMessenger;

        public UploadFlutterApi(@NonNull BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        public void onProgress(@NonNull String uuid, @NonNull Double progress, @Nullable PigeonUtils.Reply<FlutterException> callback) {
            // Sends the two-item list [uuid, progress] in that order; callback may be null when
            // Dart's answer is not needed.
            PigeonChannel.send(binaryMessenger, PREFIX + "UploadFlutterApi.onProgress", Arrays.asList(uuid, progress), callback);
        }
    }
}
