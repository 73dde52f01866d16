/*
 * Converts GameListEntity objects to and from JSON objects with the keys coverUrl, userMaxLevel,
 * totalStars, userCurrentStars, name and id, using one String adapter and one Int adapter from the
 * supplied Moshi. fromJson keeps each decoded value in a local, clears one mask bit per key it
 * meets, and builds the entity with a cached reflected constructor. Keys missing from the input
 * therefore fall back to the class's empty-string or zero defaults. toJson always writes all six
 * keys.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GameListEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameListEntity>() {
    /**
     * Options index k selects branch k in fromJson and bit k of the mask, so this order, those
     * branches and the constructor arguments have to change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("coverUrl", "userMaxLevel",
        "totalStars", "userCurrentStars", "name", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "coverUrl")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "userMaxLevel")

    @Volatile
    private var constructorRef: Constructor<GameListEntity>? = null

    public override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("GameListEntity").append(')')
    }

    public override fun fromJson(reader: JsonReader): GameListEntity {
        var coverUrl: String? = null
        var userMaxLevel: Int = 0
        var totalStars: Int = 0
        var userCurrentStars: Int = 0
        var name: String? = null
        var id: Int = 0
        // -1 keeps every bit set. Input with only name and id clears bits 4 and 5, giving -49, so
        // coverUrl becomes "" and the three counts become 0.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any key fails here with an error naming the field and path,
                    // so a key that is present can never set a property to null.
                    coverUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coverUrl"
                        , "coverUrl", reader)
                    // $mask = $mask and (1.inv())
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    userMaxLevel = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userMaxLevel",
                        "userMaxLevel", reader)
                    // $mask = $mask and (2.inv())
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    totalStars = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("totalStars", "totalStars", reader)
                    // $mask = $mask and (4.inv())
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    userCurrentStars = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userCurrentStars", "userCurrentStars", reader)
                    // $mask = $mask and (8.inv())
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                    // $mask = $mask and (16.inv())
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                    // $mask = $mask and (32.inv())
                    mask = mask and 0xffffffdf.toInt()
                }
            }
        }
        // Consumes the closing brace, leaving the reader just past this object for any enclosing
        // parse.
        reader.endObject()

        // Synthetic defaults constructor: parameters whose mask bit is still set get their default values
        val localConstructor: Constructor<GameListEntity> =
            this.constructorRef ?: GameListEntity::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // The first lookup is stored, so later calls skip reflection.
                this.constructorRef = it }
        // A missing coverUrl or name is passed as null, and the constructor replaces it with its
        // default because that mask bit is still set. The final null fills the marker parameter.
        return localConstructor.newInstance(
            coverUrl,
            userMaxLevel,
            totalStars,
            userCurrentStars,
            name,
            id,
            mask,
            null)
    }

    public override fun toJson(writer: JsonWriter, value: GameListEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in declaration order, so the output keys follow the same order as
        // options.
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
        writer.endObject()
    }
}
