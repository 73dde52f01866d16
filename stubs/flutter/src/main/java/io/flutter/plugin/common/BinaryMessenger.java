// Stand-in for the Flutter embedding (the host program, which cannot be had here): the byte-level messenger.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Carries binary messages on named channels between the platform side and the Dart side.
 *
 * <p>An outgoing payload is a ByteBuffer whose bytes lie between position zero and its current
 * position (the shape a codec leaves after writing). A payload handed to a handler or to a reply
 * callback is a fresh buffer to be read from position zero.
 */
public interface BinaryMessenger {

    /** Sends a message on the channel and ignores any reply. */
    void send(String channel, ByteBuffer message);

    /**
     * Sends a message on the channel. The callback, if any, gets the reply, or null when nobody
     * answers on that channel.
     */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets the handler for incoming messages on the channel; null removes the current one. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Receives the reply to one message. */
    interface BinaryReply {
        /** The reply payload (see the interface notes on positions), or null for no answer. */
        void reply(ByteBuffer reply);
    }

    /** Handles messages arriving on one channel. */
    interface BinaryMessageHandler {
        /** Must answer through reply exactly once; null means "no answer". */
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
