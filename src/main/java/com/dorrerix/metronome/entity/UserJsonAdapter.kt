/*
 * Maps User to and from a JSON object with the keys vipInfo, currentInstrument, userId and mobile.
 * fromJson reads each known key into a local, handing vipInfo to the VipInfo adapter obtained from
 * Moshi, and tracks in mask0 which string keys appeared. It then builds the object through the
 * defaults constructor, cached in constructorRef after the first lookup. toJson writes the four
 * properties in the same order, and fromJson throws if vipInfo is absent.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserJsonAdapter(
        moshi: Moshi
) : JsonAdapter<User>() {
    private val options: JsonReader.Options = JsonReader.Options.of("vipInfo", "currentInstrument",
            "userId", "mobile")

    /**
     * Taken from Moshi, so nested VipInfo parsing follows whatever adapter Moshi holds for that
     * class.
     */
    private val vipInfoAdapter: JsonAdapter<VipInfo> = moshi.adapter(VipInfo::class.java,
            emptySet(), "vipInfo")

    /**
     * One String adapter serves all three string keys.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "currentInstrument")

    /**
     * Volatile so that a constructor cached by one thread is seen by others. Two first calls may
     * each look it up, and either result works.
     */
    @Volatile
    private var constructorRef: Constructor<User>? = null

    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("User").append(')') }

    override fun fromJson(reader: JsonReader): User {
        var vipInfo: VipInfo? = null
        var currentInstrument: String? = null
        var userId: String? = null
        var mobile: String? = null
        // Bit 0x02 is currentInstrument and bit 0x04 is userId. With both present, the mask is -1
        // & ~0x02 & ~0x04 = -7.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // vipInfo has no default, so it never clears a mask bit. The defaults constructor
                // reads only the bits of defaulted parameters.
                0 -> vipInfo = vipInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "vipInfo", "vipInfo", reader)
                1 -> {
                    currentInstrument = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "currentInstrument", "currentInstrument", reader)
                    // With all three string keys present, -1 & ~2 & ~4 & ~8 = -15. A duplicate key
                    // clears the same bit again and keeps the later value.
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "userId", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    // A JSON null is rejected rather than stored, because a present key must carry
                    // a non-null String.
                    mobile = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mobile",
                            "mobile", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?:
                User::class.java.getDeclaredConstructor(VipInfo::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Absent string keys reach the constructor as null with their bits still set.
        return localConstructor.newInstance(
                vipInfo ?: throw Util.missingProperty("vipInfo", "vipInfo", reader),
                currentInstrument,
                userId,
                mobile,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: User?) {
        // Null values need wrapping with nullSafe(); this adapter rejects them.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes keys in the same order as the options list them.
        writer.beginObject()
        writer.name("vipInfo")
        vipInfoAdapter.toJson(writer, value.vipInfo)
        writer.name("currentInstrument")
        stringAdapter.toJson(writer, value.currentInstrument)
        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)
        writer.name("mobile")
        stringAdapter.toJson(writer, value.mobile)
        writer.endObject()
    }
}
