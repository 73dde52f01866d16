package com.dorrerix.metronome

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Dart's end of the app's pigeon channels: encodes a call as the Dart side would, sends it
 * through the engine's messenger and decodes the reply ([result], or [code, message, details]).
 */
class DartSide(private val messenger: BinaryMessenger) {
    fun call(api: String, method: String, args: List<Any?>?, codec: MessageCodec<Any>): List<*>? {
        var reply: List<*>? = null
        messenger.send("dev.flutter.pigeon.metronome.$api.$method", codec.encodeMessage(args?.let { ArrayList(it) })) {
            reply = codec.decodeMessage(it) as List<*>?
        }
        return reply
    }
}
