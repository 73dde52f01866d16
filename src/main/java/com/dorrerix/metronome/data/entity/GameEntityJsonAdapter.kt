/*
 * Converts GameEntity to and from a six-key JSON object through Moshi. Reading walks the object
 * once. Each key is matched against a fixed name table, and its index picks the field, the
 * sub-adapter and a bit in a presence mask. When all six keys are seen, the entity is built
 * directly; otherwise a cached reflective constructor receives the mask so absent fields take
 * their Kotlin defaults. Writing emits all six keys in table order.
 */
package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("NAME_SHADOWING", "unused")
class GameEntityJsonAdapter(moshi: Moshi) : JsonAdapter<GameEntity>() {

    /**
     * Index i in this table corresponds to branch i in fromJson and to mask bit 1 shl i, so a new
     * key must be appended here with a matching branch, bit and constructor slot.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "itemId", "level", "userCurrentStars", "totalStars", "lockFlag",
        "vipFlag"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "itemId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(),
        "level"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType, emptySet(),
        "lockFlag"
    )

    @Volatile
    private var constructorRef: Constructor<GameEntity>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("GameEntity").append(')')
    }

    override fun fromJson(reader: JsonReader): GameEntity {
        reader.beginObject()
        var itemId: String? = null
        // Primitive fields start non-null because newInstance unboxes them into int and boolean
        // parameters, where null would throw.
        var level: Int? = 0
        var userCurrentStars: Int? = 0
        var totalStars: Int? = 0
        var lockFlag: Boolean? = false
        var vipFlag: Boolean? = false
        // All bits set means every field is still absent, and each key read clears its bit. For
        // example, reading only itemId and level gives -1 and ~1 and ~2 = -4, leaving bits 2 to 5
        // set.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws a JsonDataException naming the field. A repeated key
                    // overwrites the earlier value, and clearing an already cleared bit changes
                    // nothing.
                    itemId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId", "itemId", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    userCurrentStars =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userCurrentStars", "userCurrentStars",
                            reader
                        )
                    mask = mask and 4.inv()
                }
                3 -> {
                    totalStars = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalStars", "totalStars", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    lockFlag =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lockFlag", "lockFlag", reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    vipFlag = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vipFlag", "vipFlag", reader)
                    mask = mask and 32.inv()
                }
            }
        }
        reader.endObject()

        // ~0b111111 is -64, with only the six low bits clear, which happens only when every key
        // appeared, so the casts and !! below cannot fail.
        if (mask == 0b111111.inv()) {
            return GameEntity(
                itemId = itemId as String,
                level = level!!,
                userCurrentStars = userCurrentStars!!,
                totalStars = totalStars!!,
                lockFlag = lockFlag!!,
                vipFlag = vipFlag!!,
            )
        } else {
            // The lookup takes the six field types, then an int mask and the marker type,
            // selecting the extra constructor Kotlin provides for default arguments; it fills each
            // parameter whose mask bit is still set with its default.
            @Suppress("UNCHECKED_CAST") val constructorRef =
                constructorRef ?: GameEntity::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return constructorRef.newInstance(
                /* itemId= */
                itemId,
                /* level= */
                level,
                /* userCurrentStars= */
                userCurrentStars,
                /* totalStars= */
                totalStars,
                /* lockFlag= */
                lockFlag,
                /* vipFlag= */
                vipFlag,
                /* mask= */
                mask,
                /* constructorSentinel= */
                null
            )
        }
    }


    override fun toJson(writer: JsonWriter, value: GameEntity?) {
        // Null is rejected rather than written as JSON null; wrapping with nullSafe() is the way
        // to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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
