package com.dorrerix.metronome

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import org.robolectric.shadows.ShadowLooper

/**
 * Dart's end of the app's pigeon channels: encodes a call as the Dart side would, sends it
 * through the engine's messenger and decodes the reply ([result], or [code, message, details]).
 */
class DartSide(private val messenger: BinaryMessenger) {
    fun call(api: String, method: String, args: List<Any?>?, codec: MessageCodec<Any>): List<*>? =
        send("dev.flutter.pigeon.metronome.$api.$method", args, codec)

    /** Sends on any channel; a reply that comes later is awaited, running the main looper. */
    fun send(channel: String, args: List<Any?>?, codec: MessageCodec<Any> = StandardMessageCodec.INSTANCE): List<*>? {
        var reply: List<*>? = null
        var answered = false
        messenger.send(channel, codec.encodeMessage(args?.let { ArrayList(it) })) {
            reply = codec.decodeMessage(it) as List<*>?
            answered = true
        }
        await { answered }
        return reply
    }

    /** Answers the channel as Dart would, keeping each message's arguments. */
    fun listen(channel: String): MutableList<List<*>> {
        val heard = mutableListOf<List<*>>()
        messenger.setMessageHandler(channel) { message, reply ->
            heard.add(StandardMessageCodec.INSTANCE.decodeMessage(message) as List<*>? ?: emptyList<Any>())
            reply.reply(StandardMessageCodec.INSTANCE.encodeMessage(arrayListOf<Any?>(null)))
        }
        return heard
    }

    companion object {
        /** Runs the main looper until done holds, for at most five seconds. */
        fun await(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 5000
            while (!done() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                if (!done()) Thread.sleep(10)
            }
        }
    }
}
