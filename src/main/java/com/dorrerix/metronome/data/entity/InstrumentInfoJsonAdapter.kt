/*
 * Moshi adapter for InstrumentInfo. It reads display, instrument and isSelected, and always writes
 * all three. display and instrument are required constructor arguments, so an absent or null value
 * for either one makes the read fail. isSelected is set on the built object after construction, so
 * its handling differs from the two string fields.
 */
package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InstrumentInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InstrumentInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("display", "instrument", "isSelected")

    /**
     * Shared by display and instrument; the name passed here only labels the adapter.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "display")

    /**
     * javaPrimitiveType gives Moshi's boolean adapter, which rejects a JSON null rather than
     * returning it.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isSelected")

    override fun fromJson(reader: JsonReader): InstrumentInfo {
        var display: String? = null
        var instrument: String? = null
        var isSelected: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> display = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("display", "display", reader)
                1 -> instrument = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("instrument", "instrument", reader)
                // A present isSelected must be true or false; null throws here.
                2 -> isSelected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSelected", "isSelected", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked only after endObject. For example, {"display":"A"} is fully
        // read and then fails on the missing instrument.
        return InstrumentInfo(
            display = display ?: throw Util.missingProperty("display", "display", reader),
            instrument = instrument ?: throw Util.missingProperty("instrument", "instrument", reader),
        ).apply {
            // isSelected is not a constructor parameter; keep the default when absent
            this.isSelected = isSelected ?: this.isSelected
        }
    }

    override fun toJson(writer: JsonWriter, value: InstrumentInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("display")
        stringAdapter.toJson(writer, value.display)
        writer.name("instrument")
        stringAdapter.toJson(writer, value.instrument)
        writer.name("isSelected")
        // isSelected is written even though it is not a constructor parameter, so writing and then
        // reading an object keeps its value.
        booleanAdapter.toJson(writer, value.isSelected)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("InstrumentInfo").append(')')
    }
}
