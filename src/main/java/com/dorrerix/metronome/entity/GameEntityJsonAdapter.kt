/*
 * Converts GameEntity objects to and from JSON objects with the keys itemId, level,
 * userCurrentStars, totalStars, lockFlag and vipFlag. It gets String, Int and Boolean adapters
 * once from the Moshi instance passed to the constructor. Reading walks the object's keys, keeps
 * each decoded value in a local and clears one mask bit per key seen, then builds the entity
 * through a reflected constructor cached in a field. Writing emits all six keys in a fixed order.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GameEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameEntity>() {
    /**
     * The index of each name is the value selectName returns, and it picks the branch in fromJson,
     * so reordering these names means renumbering those branches and their mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "level",
        "userCurrentStars", "totalStars", "lockFlag", "vipFlag")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "itemId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "level")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "lockFlag")

    @Volatile
    private var constructorRef: Constructor<GameEntity>? = null

    public override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("GameEntity").append(')')
    }

    public override fun fromJson(reader: JsonReader): GameEntity {
        var itemId: String? = null
        var level: Int = 0
        var userCurrentStars: Int = 0
        var totalStars: Int = 0
        var lockFlag: Boolean = false
        var vipFlag: Boolean = false
        // All 32 bits start set, and the key at options index k clears bit k. For example, JSON
        // holding only itemId and level leaves -1 and ~1 and ~2 = -4, so bits 2 to 5 stay set and
        // those four parameters take the constructor's defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Any key not in options returns -1, and that key and its whole value are skipped. A
            // repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails with an exception that names the key and reader
                    // path, rather than leaving the field null. Every branch below does the same.
                    itemId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId"
                        , "itemId", reader)
                    // $mask = $mask and (1.inv())
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level",
                        "level", reader)
                    // $mask = $mask and (2.inv())
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    userCurrentStars = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userCurrentStars", "userCurrentStars", reader)
                    // $mask = $mask and (4.inv())
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    totalStars = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "totalStars", "totalStars", reader)
                    // $mask = $mask and (8.inv())
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    lockFlag = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "lockFlag", "lockFlag", reader)
                    // $mask = $mask and (16.inv())
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    vipFlag = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vipFlag",
                        "vipFlag", reader)
                    // $mask = $mask and (32.inv())
                    mask = mask and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()

        // Synthetic defaults constructor: parameters whose mask bit is still set get their default values
        val localConstructor: Constructor<GameEntity> =
            this.constructorRef ?: GameEntity::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        // Arguments are the six fields in declaration order, then the mask and a null marker. An
        // absent itemId reaches the constructor as null, but its bit is still set, so its default
        // is used instead.
        return localConstructor.newInstance(
            itemId,
            level,
            userCurrentStars,
            totalStars,
            lockFlag,
            vipFlag,
            mask,
            null)
    }

    public override fun toJson(writer: JsonWriter, value: GameEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including ones holding default values, in the same order as
        // options.
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, value.itemId)
        writer.name("level")
        intAdapter.toJson(writer, value.level)
        writer.name("userCurrentStars")
        intAdapter.toJson(writer, value.userCurrentStars)
        writer.name("totalStars")
        intAdapter.toJson(writer, value.totalStars)
        writer.name("lockFlag")
        booleanAdapter.toJson(writer, value.lockFlag)
        writer.name("vipFlag")
        booleanAdapter.toJson(writer, value.vipFlag)
        writer.endObject()
    }
}
