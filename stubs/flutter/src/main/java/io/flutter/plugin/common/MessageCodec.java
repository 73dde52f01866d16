// Stand-in for the Flutter embedding (the host program, which cannot be had here): message codec contract.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Turns values of type T into binary payloads and back. */
public interface MessageCodec<T> {

    /**
     * Encodes a message. The bytes lie between position zero and the current position of the
     * returned buffer; null encodes to null.
     */
    ByteBuffer encodeMessage(T message);

    /** Decodes the bytes from the buffer's position to its limit; null decodes to null. */
    T decodeMessage(ByteBuffer message);
}
