/*
 * Converts GameListEntity to and from a ten-key JSON object through Moshi. fromJson matches each
 * key against a name table whose index chooses the field, the sub-adapter and a bit in a presence
 * mask, clearing that bit once the value is read. With all ten keys present the entity is built
 * directly; otherwise a cached reflective constructor receives the mask and fills missing fields
 * with their Kotlin defaults. toJson writes all ten keys in table order, and type goes through a
 * GameMode adapter looked up with a FallbackEnum qualifier.
 */
package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import app.score.GameMode
import com.dorrerix.base.utils.moshi.FallbackEnum

import java.lang.reflect.Constructor

class GameListEntityJsonAdapter(moshi: Moshi) : JsonAdapter<GameListEntity>() {

    /**
     * Position i here is branch i in fromJson and mask bit 1 shl i, so this order must stay
     * aligned with both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "coverUrl", "userMaxLevel", "totalStars", "userCurrentStars", "name",
        "id", "type", "url", "image", "coverRes"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "coverUrl")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(),
        "userMaxLevel"
    )

    /**
     * Moshi resolves this adapter with the FallbackEnum qualifier attached, so whichever factory
     * handles that annotation decides how type values are read and written.
     */
    private val typeAdapter: JsonAdapter<GameMode> =
        moshi.adapter(
            GameMode::class.java,
            setOf(FallbackEnum(value = "Normal")), "type"
        )

    /**
     * Constructor cache filled on the first parse that lacks a key; volatile so other threads see
     * the stored value, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GameListEntity>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("GameListEntity").append(')')
    }

    override fun fromJson(reader: JsonReader): GameListEntity {
        reader.beginObject()
        // Strings and the enum start null while numbers start at 0. newInstance unboxes the int
        // slots, so those must not be null, while the reference slots may be null when their mask
        // bit is set.
        var coverUrl: String? = null
        var userMaxLevel: Int? = 0
        var totalStars: Int? = 0
        var userCurrentStars: Int? = 0
        var name: String? = null
        var id: Int? = 0
        var type: GameMode? = null
        var url: String? = null
        var image: String? = null
        var coverRes: Int? = 0
        // Example: an object with only name and id clears bits 4 and 5, giving -1 and ~16 and ~32
        // = -49.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    coverUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "coverUrl", "coverUrl",
                        reader
                    )
                    mask = mask and 1.inv()
                }
                1 -> {
                    userMaxLevel =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userMaxLevel", "userMaxLevel", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    totalStars = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "totalStars", "totalStars",
                        reader
                    )
                    mask = mask and 4.inv()
                }
                3 -> {
                    userCurrentStars =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCurrentStars", "userCurrentStars", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    // A JSON null for type throws like the other fields; what happens with an
                    // unrecognised enum name is left to the qualified adapter.
                    type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                    mask = mask and 128.inv()
                }
                8 -> {
                    image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image", "image", reader)
                    mask = mask and 256.inv()
                }
                9 -> {
                    coverRes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "coverRes", "coverRes",
                        reader
                    )
                    mask = mask and 512.inv()
                }
            }
        }
        reader.endObject()

        // ~0b1111111111 is -1024; any other mask means some key was missing and routes to the
        // reflective path.
        if (mask == 0b1111111111.inv()) {
            return GameListEntity(
                coverUrl = coverUrl as String,
                userMaxLevel = userMaxLevel!!,
                totalStars = totalStars!!,
                userCurrentStars = userCurrentStars!!,
                name = name as String,
                id = id!!,
                type = type as GameMode,
                url = url as String,
                image = image as String,
                coverRes = coverRes!!,
            )
        } else {
            // Parameter types must match GameListEntity's fields in declaration order, followed by
            // the int mask and the marker, which together select the constructor Kotlin provides
            // for default arguments.
            @Suppress("UNCHECKED_CAST") val constructorRef =
                constructorRef ?: GameListEntity::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    GameMode::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The trailing null fills the marker slot; arguments whose mask bit is still set are
            // replaced by defaults.
            return constructorRef.newInstance(
                /* coverUrl= */
                coverUrl,
                /* userMaxLevel= */
                userMaxLevel,
                /* totalStars= */
                totalStars,
                /* userCurrentStars= */
                userCurrentStars,
                /* name= */
                name,
                /* id= */
                id,
                type,
                /* url= */
                url,
                /* image= */
                image,
                /* coverRes= */
                coverRes,
                /* mask= */
                mask,
                /* constructorSentinel= */
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: GameListEntity?) {
        // Null is rejected; wrapping this adapter with nullSafe() is the way to write JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, defaults included, so the output always holds all ten keys and
        // round-trips through fromJson.
        writer.beginObject()
        writer.name("coverUrl")
        stringAdapter.toJson(writer, value.coverUrl)
        writer.name("userMaxLevel")
        intAdapter.toJson(writer, value.userMaxLevel)
        writer.name("totalStars")
        intAdapter.toJson(writer, value.totalStars)
        writer.name("userCurrentStars")
        intAdapter.toJson(writer, value.userCurrentStars)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("image")
        stringAdapter.toJson(writer, value.image)
        writer.name("coverRes")
        intAdapter.toJson(writer, value.coverRes)
        writer.endObject()
    }


}
