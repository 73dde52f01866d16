/*
 * Reads and writes WXPayEntity as a JSON object of nine string keys, appId through orderNo.
 * fromJson takes the keys in any order, skips unknown ones, rejects an explicit null and clears
 * one mask bit per key read; the values and the mask then go to Kotlin's default-arguments
 * constructor, found by reflection once and cached, so each absent key gets the class default.
 * toJson writes all nine keys in declaration order.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WXPayEntityJsonAdapter(moshi: Moshi) : JsonAdapter<WXPayEntity>() {
    /**
     * Each name's position here is the when branch that handles it in fromJson, so this list and
     * the branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appId", "partnerId", "prepayId",
            "packageValue", "nonceStr", "timestamp", "sign", "codeUrl", "orderNo")

    /**
     * One String adapter serves all nine properties; the ?: in each branch turns a JSON null into
     * an error naming the property.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appId")

    /**
     * Volatile so a constructor cached by one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<WXPayEntity>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("WXPayEntity").append(')') }

    override fun fromJson(reader: JsonReader): WXPayEntity {
        // Each local stays null until its key is read; the mask, not the null, tells the
        // constructor which defaults to use.
        var appId: String? = null
        var partnerId: String? = null
        var prepayId: String? = null
        var packageValue: String? = null
        var nonceStr: String? = null
        var timestamp: String? = null
        var sign: String? = null
        var codeUrl: String? = null
        var orderNo: String? = null
        // Bit 0x01 is appId, 0x02 partnerId and so on to 0x100 orderNo; a set bit takes the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId",
                            "appId", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    partnerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("partnerId",
                            "partnerId", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    prepayId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prepayId",
                            "prepayId", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    packageValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageValue",
                            "packageValue", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    nonceStr = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nonceStr",
                            "nonceStr", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                            "timestamp", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    sign = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sign",
                            "sign", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    codeUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codeUrl",
                            "codeUrl", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    orderNo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderNo",
                            "orderNo", reader)
                    // orderNo is branch 8 and bit 0x100, that is 1 shl 8; each branch n clears bit
                    // 1 shl n.
                    mask0 = mask0 and 0x00000100.inv()
                }
            }
        }
        reader.endObject()
        // Nine String parameters, then the Int mask and Moshi's marker type, matching the
        // constructor Kotlin adds for default arguments.
        val localConstructor = this.constructorRef ?:
                WXPayEntity::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: {"codeUrl":"u","orderNo":"7"} clears bits 0x80 and 0x100 of mask0, so codeUrl
        // and orderNo get "u" and "7" while the other seven keep their defaults; the "" passed for
        // them are placeholders.
        return localConstructor.newInstance(appId ?: "", partnerId ?: "", prepayId ?: "",
                packageValue ?: "", nonceStr ?: "", timestamp ?: "", sign ?: "", codeUrl ?: "",
                orderNo ?: "", mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: WXPayEntity?) {
        // A null value is refused; only an adapter wrapped with nullSafe() writes JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, so a value left at its default still appears as an empty string.
        writer.beginObject()
        writer.name("appId")
        stringAdapter.toJson(writer, value.appId)
        writer.name("partnerId")
        stringAdapter.toJson(writer, value.partnerId)
        writer.name("prepayId")
        stringAdapter.toJson(writer, value.prepayId)
        writer.name("packageValue")
        stringAdapter.toJson(writer, value.packageValue)
        writer.name("nonceStr")
        stringAdapter.toJson(writer, value.nonceStr)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value.timestamp)
        writer.name("sign")
        stringAdapter.toJson(writer, value.sign)
        writer.name("codeUrl")
        stringAdapter.toJson(writer, value.codeUrl)
        writer.name("orderNo")
        stringAdapter.toJson(writer, value.orderNo)
        writer.endObject()
    }
}
