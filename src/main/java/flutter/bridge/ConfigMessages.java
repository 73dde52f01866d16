/*
 * Declares the host methods behind the ConfigApi channels. ConfigApiSetup calls each one with
 * arguments cast from the Dart list, and a non-void method's return value becomes the only item of
 * the reply.
 */
package flutter.bridge;

import androidx.annotation.NonNull;

/**
 * ConfigApi 通道的消息类型
 * <p>
 *   功能说明：Dart 端读写原生端保存的配置（偏好、token、设备与应用信息）。
 * </p>
 */
public class ConfigMessages {

    /**
     * ConfigApi 通道的平台端接口
     */
    public interface ConfigHostApi {
        /**
         * A null returned here is not rejected: PigeonChannel still wraps it as [null].
         */
        @NonNull
        String getString(@NonNull String key, @NonNull String defaultValue);
        void putString(@NonNull String key, @NonNull String value);
        @NonNull
        String getStoredString();
        @NonNull
        String getDeviceId();
        @NonNull
        String getPackageName();
        @NonNull
        String getVersion();
        @NonNull
        String getChannel();
        void setToken(@NonNull String token);
        @NonNull
        String getToken();
        @NonNull
        Boolean isDebug();
        @NonNull
        String getAppName();
        @NonNull
        Boolean isFeatureEnabled();
        @NonNull
        Long getSavedTimestamp();
        /**
         * defaultValue is passed straight through from the Dart call.
         */
        @NonNull
        Boolean getBool(@NonNull String key, @NonNull Boolean defaultValue);
        void putBool(@NonNull String key, @NonNull Boolean value);
        void putDouble(@NonNull String key, @NonNull Double value);
        @NonNull
        Double getDouble(@NonNull String key, @NonNull Double defaultValue);
        /**
         * defaultValue arrives here already widened by toLong, so a small Dart int shows up as a
         * Long.
         */
        @NonNull
        Long getLong(@NonNull String key, @NonNull Long defaultValue);
        void putLong(@NonNull String key, @NonNull Long value);
    }
}
