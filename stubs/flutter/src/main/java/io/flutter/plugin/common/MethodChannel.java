// Stand-in for the Flutter embedding (the host program, which cannot be had here): a channel of method calls.
package io.flutter.plugin.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

/**
 * Invokes methods on, and answers method calls from, the other side of one named channel. An empty
 * (null) reply means the method is not implemented.
 */
public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;
    private final MethodCodec codec;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE);
    }

    public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        if (messenger == null || name == null || codec == null) {
            throw new NullPointerException("messenger, name and codec must not be null");
        }
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public String getName() {
        return name;
    }

    /** Invokes a method and ignores the outcome. */
    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * Invokes a method. The callback hears success, error, or notImplemented (also when nobody
     * handles this channel).
     */
    public void invokeMethod(String method, Object arguments, final Result callback) {
        BinaryMessenger.BinaryReply binaryReply = null;
        if (callback != null) {
            binaryReply = new BinaryMessenger.BinaryReply() {
                @Override
                public void reply(ByteBuffer reply) {
                    if (reply == null) {
                        callback.notImplemented();
                        return;
                    }
                    Object result;
                    try {
                        result = codec.decodeEnvelope(reply);
                    } catch (FlutterException e) {
                        callback.error(e.code, e.getMessage(), e.details);
                        return;
                    }
                    callback.success(result);
                }
            };
        }
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)), binaryReply);
    }

    /**
     * Sets the handler for calls arriving on this channel; null removes it. A handler that throws
     * answers with an error envelope of code "error".
     */
    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply reply) {
                MethodCall call = codec.decodeMethodCall(message);
                try {
                    handler.onMethodCall(call, new Result() {
                        @Override
                        public void success(Object result) {
                            reply.reply(codec.encodeSuccessEnvelope(result));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void notImplemented() {
                            reply.reply(null);
                        }
                    });
                } catch (RuntimeException e) {
                    StringWriter trace = new StringWriter();
                    e.printStackTrace(new PrintWriter(trace));
                    reply.reply(codec.encodeErrorEnvelopeWithStacktrace("error", e.getMessage(), null, trace.toString()));
                }
            }
        });
    }

    /** Handles one incoming method call; must answer through result once. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The outcome of a method call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
