/*
 * Declares the asynchronous security operations that SecurityApiSetup exposes to Dart. Every
 * method returns void and hands its result to the ResultCallback, whose value becomes the channel
 * reply.
 */
package flutter.bridge;

import androidx.annotation.NonNull;

/**
 * 安全相关 API 接口
 * <p>
 * 定义安全相关的平台方法接口
 * </p>
 */
public interface SecurityApi {
  void encryptString(@NonNull String info, @NonNull ResultCallback<String> callback);
  void decryptString(@NonNull String encode, @NonNull ResultCallback<String> callback);
  void captchaSMS(@NonNull String phone, @NonNull Boolean lockFolder, @NonNull ResultCallback<String> callback);
  void destroyAccountKey(@NonNull ResultCallback<String> callback);
  void decryptSmartScore(@NonNull byte[] encode, @NonNull ResultCallback<byte[]> callback);
  void verifyRequest(@NonNull String timestamp, @NonNull String random, @NonNull ResultCallback<Boolean> callback);
}
