/*
 * Registers each ConfigHostApi method on its own channel with a synchronous handler. The handler
 * casts the positional arguments and calls the api, and PigeonChannel wraps the return value as
 * [result]. Void methods answer [null], and an exception from the api becomes the three-item error
 * list. A null api clears every channel.
 */
package flutter.bridge;

import static flutter.bridge.PigeonChannel.toLong;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * ConfigApi 通道注册类：每个方法一个通道 dev.flutter.pigeon.flutter_sdk_base.ConfigApi.&lt;方法名&gt;，
 * 参数按位置传入。
 */
public final class ConfigApiSetup {
    private static final String PREFIX = "dev.flutter.pigeon.flutter_sdk_base.ConfigApi.";

    /**
     * Getters that take no arguments never read the message list, so Dart may send null or an
     * empty list to them.
     */
    public static void setUp(@NonNull BinaryMessenger m, @Nullable ConfigMessages.ConfigHostApi api) {
        PigeonChannel.setUp(m, PREFIX + "getString", api == null ? null : a -> api.getString((String) a.get(0), (String) a.get(1)));
        // putString answers only after the api returns, so Dart knows the write call has finished.
        PigeonChannel.setUp(m, PREFIX + "putString", api == null ? null : a -> {
            api.putString((String) a.get(0), (String) a.get(1));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "getStoredString", api == null ? null : a -> api.getStoredString());
        PigeonChannel.setUp(m, PREFIX + "getDeviceId", api == null ? null : a -> api.getDeviceId());
        PigeonChannel.setUp(m, PREFIX + "getPackageName", api == null ? null : a -> api.getPackageName());
        PigeonChannel.setUp(m, PREFIX + "getVersion", api == null ? null : a -> api.getVersion());
        PigeonChannel.setUp(m, PREFIX + "getChannel", api == null ? null : a -> api.getChannel());
        PigeonChannel.setUp(m, PREFIX + "setToken", api == null ? null : a -> {
            api.setToken((String) a.get(0));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "getToken", api == null ? null : a -> api.getToken());
        PigeonChannel.setUp(m, PREFIX + "isDebug", api == null ? null : a -> api.isDebug());
        PigeonChannel.setUp(m, PREFIX + "getAppName", api == null ? null : a -> api.getAppName());
        PigeonChannel.setUp(m, PREFIX + "isFeatureEnabled", api == null ? null : a -> api.isFeatureEnabled());
        PigeonChannel.setUp(m, PREFIX + "getSavedTimestamp", api == null ? null : a -> api.getSavedTimestamp());
        // getBool and putBool cast the second argument to Boolean. A Dart bool decodes as Boolean,
        // while any other value throws ClassCastException and is answered as an error.
        PigeonChannel.setUp(m, PREFIX + "getBool", api == null ? null : a -> api.getBool((String) a.get(0), (Boolean) a.get(1)));
        PigeonChannel.setUp(m, PREFIX + "putBool", api == null ? null : a -> {
            api.putBool((String) a.get(0), (Boolean) a.get(1));
            return null;
        });
        // A Dart double decodes as Double, but an int sent here arrives as Integer and fails this
        // cast. The Long methods below avoid that by going through toLong.
        PigeonChannel.setUp(m, PREFIX + "putDouble", api == null ? null : a -> {
            api.putDouble((String) a.get(0), (Double) a.get(1));
            return null;
        });
        PigeonChannel.setUp(m, PREFIX + "getDouble", api == null ? null : a -> api.getDouble((String) a.get(0), (Double) a.get(1)));
        // toLong accepts either Integer or Long. For example, 5 arrives as Integer 5 and becomes
        // 5L, while 2^40 already arrives as a Long.
        PigeonChannel.setUp(m, PREFIX + "getLong", api == null ? null : a -> api.getLong((String) a.get(0), toLong(a.get(1))));
        PigeonChannel.setUp(m, PREFIX + "putLong", api == null ? null : a -> {
            api.putLong((String) a.get(0), toLong(a.get(1)));
            return null;
        });
    }
}
