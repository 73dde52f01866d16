/*
 * Binds six SecurityApi channels on the messenger, one per interface method, each with a fresh
 * StandardMessageCodec. Handlers that take arguments cast the incoming message to a list and read
 * them by position. Every handler calls the api with a ResultCallback, and the reply [result] is
 * sent only from onResult, so Dart waits until the implementation calls back. No handler here
 * catches exceptions, so no error-list reply is produced. A null api clears all six handlers.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class SecurityApiSetup {
	@NonNull
	public static io.flutter.plugin.common.MessageCodec<Object> messageCodec() {
		// Each call creates a new codec, so every SecurityApi channel holds its own instance.
		return new StandardMessageCodec();
	}

	/** Sets up an instance of `SecurityApi` to handle messages through the `binaryMessenger`. */
	public static void setUp(
			@NonNull BinaryMessenger binaryMessenger, @Nullable SecurityApi api) {
		{
			BasicMessageChannel<Object> channel =
					new BasicMessageChannel<>(
							binaryMessenger,
							"dev.flutter.pigeon.flutter_sdk_base.SecurityApi.encryptString",
							messageCodec());
			if (api != null) {
				channel.setMessageHandler(
						(message, callback) -> {
							// The reply list is effectively final, so the anonymous callback can
							// capture it. It is filled and sent only inside onResult.
							ArrayList<Object> wrapped = new ArrayList<>();
							ArrayList<Object> args = (ArrayList<Object>) message;
							// Element 0 is forwarded as the info argument of encryptString.
							String url = (String) args.get(0);

							api.encryptString(
									url,
									new ResultCallback<String>() {
										@Override
										public void onResult(String result) {
											wrapped.add(0, result);
											callback.reply(wrapped);
										}
									});
						});
			} else {
				channel.setMessageHandler(null);
			}
		}
		{
			BasicMessageChannel<Object> channel =
					new BasicMessageChannel<>(
							binaryMessenger,
							"dev.flutter.pigeon.flutter_sdk_base.SecurityApi.decryptString",
							messageCodec());
			if (api != null) {
				channel.setMessageHandler(
						(message, callback) -> {
							ArrayList<Object> wrapped = new ArrayList<>();
							ArrayList<Object> args = (ArrayList<Object>) message;
							String url = (String) args.get(0);

							api.decryptString(
									url,
									new ResultCallback<String>() {
										@Override
										public void onResult(String result) {
											wrapped.add(0, result);
											callback.reply(wrapped);
										}
									});
						});
			} else {
				channel.setMessageHandler(null);
			}
		}
		{
			BasicMessageChannel<Object> channel =
					new BasicMessageChannel<>(
							binaryMessenger,
							"dev.flutter.pigeon.flutter_sdk_base.SecurityApi.captchaSMS",
							messageCodec());
			if (api != null) {
				channel.setMessageHandler(
						(message, callback) -> {
							ArrayList<Object> wrapped = new ArrayList<>();
							ArrayList<Object> args = (ArrayList<Object>) message;
							String url = (String) args.get(0);
							// captchaSMS takes two positional arguments: element 0 as phone and
							// element 1 as the Boolean lockFolder.
							Boolean lockFolder = (Boolean) args.get(1);

							api.captchaSMS(
									url,
									lockFolder,
									new ResultCallback<String>() {
										@Override
										public void onResult(String result) {
											wrapped.add(0, result);
											callback.reply(wrapped);
										}
									});
						});
			} else {
				channel.setMessageHandler(null);
			}
		}
		{
			BasicMessageChannel<Object> channel =
					new BasicMessageChannel<>(
							binaryMessenger,
							"dev.flutter.pigeon.flutter_sdk_base.SecurityApi.destroyAccountKey",
							messageCodec());
			if (api != null) {
				channel.setMessageHandler(
						(message, callback) -> {
							ArrayList<Object> wrapped = new ArrayList<>();
							// destroyAccountKey takes no arguments, so the incoming message is not
							// read at all.
							api.destroyAccountKey(
									new ResultCallback<String>() {
										@Override
										public void onResult(String result) {
											wrapped.add(0, result);
											callback.reply(wrapped);
										}
									});
						});
			} else {
				channel.setMessageHandler(null);
			}
		}
		{
			BasicMessageChannel<Object> channel =
					new BasicMessageChannel<>(
							binaryMessenger,
							"dev.flutter.pigeon.flutter_sdk_base.SecurityApi.decryptSmartScore",
							messageCodec());
			if (api != null) {
				channel.setMessageHandler(
						(message, callback) -> {
							ArrayList<Object> wrapped = new ArrayList<>();
							ArrayList<Object> args = (ArrayList<Object>) message;
							// StandardMessageCodec decodes a Dart Uint8List as a Java byte[],
							// which is what this cast expects. The result bytes travel back the
							// same way.
							byte[] score = (byte[]) args.get(0);
							api.decryptSmartScore(
									score,
									new ResultCallback<byte[]>() {
										@Override
										public void onResult(byte[] result) {
											wrapped.add(0, result);
											callback.reply(wrapped);
										}
									});
						});
			} else {
				channel.setMessageHandler(null);
			}
		}
		{
			BasicMessageChannel<Object> channel =
					new BasicMessageChannel<>(
							binaryMessenger,
							"dev.flutter.pigeon.flutter_sdk_base.SecurityApi.verifyRequest",
							messageCodec());
			if (api != null) {
				channel.setMessageHandler(
						(message, callback) -> {
							ArrayList<Object> wrapped = new ArrayList<>();
							ArrayList<Object> args = (ArrayList<Object>) message;
							// The two strings map by position onto the timestamp and random
							// parameters of verifyRequest. The reply is the Boolean from onResult,
							// for example [true].
							String requestId = (String) args.get(0);
							String signature = (String) args.get(1);
							api.verifyRequest(
									requestId,
									signature,
									new ResultCallback<Boolean>() {
										@Override
										public void onResult(Boolean result) {
											wrapped.add(0, result);
											callback.reply(wrapped);
										}
									});
						});
			} else {
				channel.setMessageHandler(null);
			}
		}
	}
}
