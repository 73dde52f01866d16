// Stand-in for the Flutter embedding (the host program, which cannot be had here): a channel of codec-typed messages.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Sends and receives messages of type T on one named channel, encoded with a {@link MessageCodec}. */
public final class BasicMessageChannel<T> {

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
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

    /** Sends a message and ignores any reply. */
    public void send(T message) {
        send(message, null);
    }

    /**
     * Sends a message. The callback, if any, gets the decoded reply, or null when nobody answers on
     * this channel.
     */
    public void send(T message, final Reply<T> callback) {
        BinaryMessenger.BinaryReply binaryReply = null;
        if (callback != null) {
            binaryReply = new BinaryMessenger.BinaryReply() {
                @Override
                public void reply(ByteBuffer reply) {
                    callback.reply(codec.decodeMessage(reply));
                }
            };
        }
        messenger.send(name, codec.encodeMessage(message), binaryReply);
    }

    /** Sets the handler for messages arriving on this channel; null removes it. */
    public void setMessageHandler(final MessageHandler<T> handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply binaryReply) {
                handler.onMessage(codec.decodeMessage(message), new Reply<T>() {
                    @Override
                    public void reply(T reply) {
                        binaryReply.reply(codec.encodeMessage(reply));
                    }
                });
            }
        });
    }

    /** Handles one incoming message; must answer through reply once. */
    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    /** Receives a reply, or sends one back. */
    public interface Reply<T> {
        void reply(T reply);
    }
}
