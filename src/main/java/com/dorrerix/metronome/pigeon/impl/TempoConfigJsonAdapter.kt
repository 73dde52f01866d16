/*
 * Converts TempoConfig to and from a JSON object with the keys tempo, type, beat and isBpmConfig,
 * and hands each value to an adapter taken from the Moshi instance at construction. fromJson
 * accepts the keys in any order, skips unknown ones and records in a bit mask which keys appeared.
 * With all four present it calls the primary constructor; otherwise the Kotlin defaults
 * constructor fills in the missing fields.
 */
package com.dorrerix.metronome.pigeon.impl

import com.dorrerix.base.utils.moshi.FallbackEnum
import com.dorrerix.metronome.entity.Tempo
import java.lang.reflect.Constructor
import metronome.ui.NoteValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TempoConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TempoConfig>() {
    /**
     * The key order fixes the indices that selectName returns, from tempo at 0 to isBpmConfig at
     * 3, and the when branches below match on those indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tempo", "type", "beat", "isBpmConfig")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.java,
        emptySet(),
        "tempo",
    )

    private val tempoTypeAdapter: JsonAdapter<NoteValue> = moshi.adapter(
        NoteValue::class.java,
        setOf(FallbackEnum("QUARTER")),
        "type",
    )

    private val beatAdapter: JsonAdapter<Tempo> = moshi.adapter(
        Tempo::class.java,
        emptySet(),
        "beat",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "isBpmConfig",
    )

    /**
     * Holds the reflective defaults constructor once it has been looked up; if two threads race
     * here, the only cost is a repeated lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TempoConfig>? = null

    override fun fromJson(reader: JsonReader): TempoConfig {
        // These are placeholders: for any key that stays absent, the defaults constructor ignores
        // the value passed here.
        var tempo: Double? = (0.0)

        var type: NoteValue? = null
        var beat: Tempo? = null
        var isBpmConfig: Boolean? = false
        // The mask starts with all bits set, and each key read clears one bit (tempo 1, type 2,
        // beat 4, isBpmConfig 8). With only tempo and beat present, the mask ends as 0xFFFFFFFA.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null throws here instead of falling back to the default.
                    tempo = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "tempo",
                        "tempo",
                        reader,
                    )
                    mask = mask and 0x00000001.inv()
                }

                1 -> {
                    type = tempoTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader,
                    )
                    mask = mask and 0x00000002.inv()
                }

                2 -> {
                    beat = beatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "beat",
                        "beat",
                        reader,
                    )
                    mask = mask and 0x00000004.inv()
                }

                3 -> {
                    isBpmConfig = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isBpmConfig",
                        "isBpmConfig",
                        reader,
                    )
                    mask = mask and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when all four low bits were cleared, so every field was
        // read and none of the casts sees a placeholder null.
        if (mask == 0xfffffff0.toInt()) {
            return TempoConfig( 
                tempo = tempo as Double,
                type = type as NoteValue,
                beat = beat as Tempo,
                isBpmConfig = isBpmConfig as Boolean,
            )
        }
        // The arguments are the four fields, then the mask, then a null DefaultConstructorMarker;
        // each bit still set in the mask makes the matching field take its declared default.
        @Suppress("DEPRECATION")
        val localConstructor: Constructor<TempoConfig> = this.constructorRef ?: TempoConfig::class.java.getDeclaredConstructor(
            Double::class.javaPrimitiveType,
            NoteValue::class.java,
            Tempo::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            tempo, 
            type, 
            beat, 
            isBpmConfig, 
            mask, 
            null, 
        )
    }

    /**
     * Writes all four fields, defaults included, in the same order as the options keys.
     */
    override fun toJson(writer: JsonWriter, value_: TempoConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("tempo")
        doubleAdapter.toJson(writer, value_.tempo)
        writer.name("type")
        tempoTypeAdapter.toJson(writer, value_.type)
        writer.name("beat")
        beatAdapter.toJson(writer, value_.beat)
        writer.name("isBpmConfig")
        booleanAdapter.toJson(writer, value_.isBpmConfig)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("TempoConfig").append(')')
    }
}
