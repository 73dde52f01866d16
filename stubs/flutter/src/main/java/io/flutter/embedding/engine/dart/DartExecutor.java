// Stand-in for the Flutter embedding (the host program, which cannot be had here): the engine's messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's {@link BinaryMessenger}. No Dart program runs here, so this messenger keeps one
 * handler per channel and delivers each message sent on a channel to that channel's handler:
 * platform code registers handlers, and whoever plays the Dart side sends to them.
 *
 * <ul>
 *   <li>Delivery is synchronous, on the sender's thread; a reply reaches the sender's callback on
 *       the thread that replies.</li>
 *   <li>A message on a channel nobody handles is answered with null at once, as an absent Dart
 *       side would answer (a pigeon caller then reports "channel-error").</li>
 *   <li>Each payload is copied, so sender and receiver never share a buffer.</li>
 *   <li>A handler that throws a RuntimeException before replying is logged and answered with
 *       null. A second reply to one message throws IllegalStateException.</li>
 *   <li>After {@link #close()}, handlers are dropped and every message is answered with null.</li>
 * </ul>
 */
public class DartExecutor implements BinaryMessenger {

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile boolean closed;

    public DartExecutor() {
    }

    /** This executor, seen as a messenger. */
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = closed ? null : handlers.get(channel);
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        OnceReply reply = new OnceReply(channel, callback);
        try {
            handler.onMessage(copy(message), reply);
        } catch (RuntimeException e) {
            System.err.println("DartExecutor: handler of channel '" + channel + "' threw " + e);
            e.printStackTrace();
            if (!reply.sent.get()) {
                reply.reply(null);
            }
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else if (!closed) {
            handlers.put(channel, handler);
        }
    }

    /** Drops every handler; later messages are answered with null. Used when the engine is destroyed. */
    public void close() {
        closed = true;
        handlers.clear();
    }

    /**
     * Copies the payload (the bytes from position zero to the current position) into a new direct
     * buffer to be read from position zero.
     */
    private static ByteBuffer copy(ByteBuffer payload) {
        if (payload == null) {
            return null;
        }
        ByteBuffer source = payload.duplicate();
        source.flip();
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        copy.flip();
        return copy;
    }

    /** Forwards a handler's single reply to the sender's callback. */
    private static final class OnceReply implements BinaryReply {
        private final String channel;
        private final BinaryReply callback;
        final AtomicBoolean sent = new AtomicBoolean();

        OnceReply(String channel, BinaryReply callback) {
            this.channel = channel;
            this.callback = callback;
        }

        @Override
        public void reply(ByteBuffer reply) {
            if (!sent.compareAndSet(false, true)) {
                throw new IllegalStateException("Reply already sent on channel '" + channel + "'");
            }
            if (callback != null) {
                callback.reply(copy(reply));
            }
        }
    }
}
