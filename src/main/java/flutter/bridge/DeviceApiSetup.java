/*
 * Binds three DeviceApi channels on the given messenger. Each one calls a no-argument
 * DeviceMessages.DeviceHostApi method and replies with [result], or with the list from
 * DeviceMessages.wrapError if the call throws. All three channels share the codec
 * DeviceMessages.DeviceMessageCodec.INSTANCE, and a null api clears the three handlers.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/**
 *
 * DeviceApi 通道注册类
 * <p>
 *   功能说明：
 *   1. 初始化 Pigeon 通道并注册处理器
 *   2. 处理 Android SDK 版本信息的获取
 *   3. 提供设备 Root 状态的检测
 *   4. 处理设备信息的获取
 * </p>
 */
public final class DeviceApiSetup {
	@NonNull
	public static io.flutter.plugin.common.MessageCodec<Object> messageCodec() {
		// This returns a shared singleton rather than a new codec per call, so every DeviceApi
		// channel encodes with the same instance. Whatever the api methods return must be
		// encodable by it.
		return DeviceMessages.DeviceMessageCodec.INSTANCE;
	}

	public static void setUp(
			@NonNull BinaryMessenger binaryMessenger, @Nullable DeviceMessages.DeviceHostApi api) {
		{
			BasicMessageChannel<Object> channel =
					new BasicMessageChannel<>(
							binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.getAndroidSDKInt", messageCodec());
			if (api != null) {
				channel.setMessageHandler(
						(message, callback) -> {
							ArrayList<Object> wrapped = new ArrayList<>();
							try {
								// The output is held as Object and passed straight to the codec,
								// so the reply holds exactly the value the implementation
								// returned, null included.
								Object output = api.getAndroidSdkInt();
								wrapped.add(0, output);
							} catch (Throwable exception) {
								wrapped = DeviceMessages.wrapError(exception);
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
							binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.isDeviceRoot", messageCodec());
			if (api != null) {
				channel.setMessageHandler(
						(message, callback) -> {
							ArrayList<Object> wrapped = new ArrayList<>();
							try {
								Object output = api.isDeviceRoot();
								wrapped.add(0, output);
							} catch (Throwable exception) {
								wrapped = DeviceMessages.wrapError(exception);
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
							binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.getDeviceInfo", messageCodec());
			if (api != null) {
				channel.setMessageHandler(
						(message, callback) -> {
							ArrayList<Object> wrapped = new ArrayList<>();
							try {
								Object output = api.getDeviceInfo();
								wrapped.add(0, output);
							} catch (Throwable exception) {
								wrapped = DeviceMessages.wrapError(exception);
							}
							callback.reply(wrapped);
						});
			} else {
				channel.setMessageHandler(null);
			}
		}
	}
}
