/*
 * Reads and writes RecommendEntity as a JSON object with the keys cardId, appName, appDesc,
 * appBgMusic and umengType. fromJson collects the four non-null strings in an array and umengType
 * in a local, and records in a bit mask which keys appeared. It then calls the defaults
 * constructor so that absent keys take the class's defaults. toJson writes every property under
 * its key, and the constructor is looked up once and cached across calls.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecommendEntityJsonAdapter(moshi: Moshi) : JsonAdapter<RecommendEntity>() {
    /**
     * Used both to build options and for the names in null errors, so the order here fixes the
     * indexes used in fromJson.
     */
    private val names = arrayOf("cardId", "appName", "appDesc", "appBgMusic", "umengType")

    private val options: JsonReader.Options = JsonReader.Options.of(*names)

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "cardId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "umengType")

    @Volatile
    private var constructorRef: Constructor<RecommendEntity>? = null

    /**
     * The capacity 37 is exactly the length of the text built here.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("RecommendEntity").append(')') }

    override fun fromJson(reader: JsonReader): RecommendEntity {
        // Holds indexes 0 to 3; umengType, index 4, is kept apart because it may be null. If a key
        // repeats, the later value replaces the earlier one.
        val strings = arrayOfNulls<String>(4)
        var umengType: String? = null
        // Bit i stands for option i; a set bit takes the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (val index = reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                4 -> {
                    umengType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                else -> {
                    // An explicit JSON null for any of these four keys throws, since those
                    // properties are non-null.
                    strings[index] = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            names[index], names[index], reader)
                    // Clears bit index. For example, cardId at 0 and umengType at 4 give -1 & ~1 &
                    // ~0x10 = -18, so only appName, appDesc and appBgMusic take defaults.
                    mask0 = mask0 and (1 shl index).inv()
                }
            }
        }
        reader.endObject()
        val localConstructor = this.constructorRef ?:
                RecommendEntity::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Absent strings go in as null with their bit still set, so the constructor replaces them
        // with defaults; the trailing null fills the marker parameter.
        return localConstructor.newInstance(strings[0], strings[1], strings[2], strings[3],
                umengType, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: RecommendEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cardId")
        stringAdapter.toJson(writer, value.cardId)
        writer.name("appName")
        stringAdapter.toJson(writer, value.appName)
        writer.name("appDesc")
        stringAdapter.toJson(writer, value.appDesc)
        writer.name("appBgMusic")
        stringAdapter.toJson(writer, value.appBgMusic)
        writer.name("umengType")
        nullableStringAdapter.toJson(writer, value.umengType)
        writer.endObject()
    }
}
