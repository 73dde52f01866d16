/*
 * Converts Tempo to and from a JSON object with the integer keys "count" and "note", using one
 * shared Int adapter for both. fromJson records which keys were present in a bit mask and passes
 * it to Tempo's cached reflective constructor, so absent keys take their declared default of zero.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TempoJsonAdapter(moshi: Moshi) : JsonAdapter<Tempo>() {
    @Volatile private var constructorRef: Constructor<Tempo>? = null
    private val options: JsonReader.Options = JsonReader.Options.of("count", "note")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "count")

    override fun toString(): String {
        // Capacity 27 matches the text: 21 prefix characters, 5 for the name and 1 closing
        // parenthesis.
        val s = StringBuilder(27).append("GeneratedJsonAdapter(").append("Tempo").append(')')
        return s.toString()
    }

    override fun fromJson(reader: JsonReader): Tempo {
        var count = 0
        var note = 0
        reader.beginObject()
        // Bit 0 stands for count and bit 1 for note, so for the input {"count":4} the mask becomes
        // 0xfffffffe and note still takes its default.
        var mask = -1
        while (reader.hasNext()) {
            val selectName = reader.selectName(options)
            if (selectName == -1){
                reader.skipName()
                reader.skipValue()
            } else if (selectName == 0) {
                // A literal null throws instead of falling back to zero, and only an absent key
                // gets the default.
                count = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("count", "count", reader)
                mask = mask and 0xfffffffe.toInt()
            } else if (selectName == 1) {
                note = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("note", "note", reader)
                mask = mask and 0xfffffffd.toInt()
            }
        }
        reader.endObject()
        val localConstructor = constructorRef ?:
            Tempo::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, 
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, 
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        return localConstructor.newInstance(
            count,
            note,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: Tempo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, even when they are zero, so the output never depends on
        // defaults.
        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, value.count)
        writer.name("note")
        intAdapter.toJson(writer, value.note)
        writer.endObject()
    }
}
