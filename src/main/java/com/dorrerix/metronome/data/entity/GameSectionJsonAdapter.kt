/*
 * Moshi adapter for GameSection that reads and writes only id and midUrl. noteList is never
 * touched, so it keeps its empty default on read and is dropped on write. Absent keys become empty
 * strings, while an explicit null throws.
 */
package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GameSectionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameSection>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "midUrl")

    /**
     * One String adapter serves both id and midUrl, because both fields are non-null strings with
     * no qualifiers.
     */
    private val idAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): GameSection {
        var id: String? = null
        var midUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // The same error path as id: a null midUrl throws instead of falling back to "".
                1 -> midUrl = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("midUrl", "midUrl", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"id":"s1","extra":1} gives id "s1" and midUrl "", because the unknown key
        // is skipped.
        return GameSection(
            id = id ?: "",
            midUrl = midUrl ?: "",
        )
    }

    override fun toJson(writer: JsonWriter, value: GameSection?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("midUrl")
        idAdapter.toJson(writer, value.midUrl)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("GameSection").append(')')
    }
}
