/*
 * Converts VipInfo to and from a JSON object with validVip and expireTime. fromJson reads the two
 * keys in any order, skips unknown ones and tracks in mask0 which were present. It then passes the
 * result to the defaults constructor, which it caches in constructorRef. toJson writes both
 * fields, and absent keys end up with the class defaults, false and 0.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VipInfoJsonAdapter(moshi: Moshi) : JsonAdapter<VipInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("validVip", "expireTime")

    /**
     * Boolean::class.java here is the primitive boolean type, as is Long::class.java below.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "validVip")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "expireTime")

    @Volatile
    private var constructorRef: Constructor<VipInfo>? = null

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("VipInfo").append(')') }

    override fun fromJson(reader: JsonReader): VipInfo {
        var validVip: Boolean? = null
        var expireTime: Long? = null
        // Bit 0x01 is validVip and bit 0x02 is expireTime; a set bit takes the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null is rejected with unexpectedNull instead of falling back to
                    // the default.
                    validVip = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("validVip",
                            "validVip", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    expireTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expireTime",
                            "expireTime", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // Parameter types must match the defaults constructor exactly: boolean, long, the int
        // mask, then the marker.
        val localConstructor = this.constructorRef ?:
                VipInfo::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Primitive parameters cannot take null through reflection, so absent values go in as
        // false and 0L; their set bits then make the constructor use its own defaults. For
        // example, {"validVip":true} gives mask -2, so expireTime defaults to 0.
        return localConstructor.newInstance(validVip ?: false, expireTime ?: 0L, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: VipInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("validVip")
        booleanAdapter.toJson(writer, value.validVip)
        writer.name("expireTime")
        longAdapter.toJson(writer, value.expireTime)
        writer.endObject()
    }
}
