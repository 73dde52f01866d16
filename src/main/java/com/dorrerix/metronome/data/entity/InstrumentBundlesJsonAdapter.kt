/*
 * Moshi adapter for InstrumentBundles, which reads and writes a single instrumentList key through
 * a child adapter for List<InstrumentInfo>. Unlike the game adapters, it has no default for this
 * key. The read fails when the key is absent and also when it is null. Each element is parsed by
 * the InstrumentInfo adapter that Moshi resolves.
 */
package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class InstrumentBundlesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InstrumentBundles>() {
    private val options: JsonReader.Options = JsonReader.Options.of("instrumentList")

    private val instrumentListAdapter: JsonAdapter<List<InstrumentInfo>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, InstrumentInfo::class.java),
            emptySet(), "instrumentList")

    override fun fromJson(reader: JsonReader): InstrumentBundles {
        var instrumentList: List<InstrumentInfo>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null list throws immediately, without waiting for the end of the object.
                0 -> instrumentList = instrumentListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("instrumentList", "instrumentList", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing check runs only after endObject, so the whole object has been consumed
        // before the error is thrown. For example, {} fails here with a missing-property error.
        return InstrumentBundles(instrumentList ?: throw Util.missingProperty("instrumentList", "instrumentList", reader))
    }

    /**
     * A null bundle throws; only a nullSafe() wrapper accepts it.
     */
    override fun toJson(writer: JsonWriter, value: InstrumentBundles?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("instrumentList")
        instrumentListAdapter.toJson(writer, value.instrumentList)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("InstrumentBundles").append(')')
    }
}
