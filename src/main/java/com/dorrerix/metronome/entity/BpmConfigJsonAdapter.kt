/*
 * Converts BpmConfig to and from a JSON object with keys "bpm" and "tempo", handing each value to
 * an adapter taken from the given Moshi instance. Reading accepts the keys in any order and builds
 * the object only after the closing brace. Writing always emits both keys in a fixed order.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BpmConfigJsonAdapter(moshi: Moshi) : JsonAdapter<BpmConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bpm", "tempo")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "bpm")

  private val tempoAdapter: JsonAdapter<Tempo> = moshi.adapter(Tempo::class.java, emptySet(),
      "tempo")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("BpmConfig").append(')') }

  override fun fromJson(reader: JsonReader): BpmConfig {
    var bpm: Int? = null
    var tempo: Tempo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Indexes 0 and 1 follow the order of names in options. An explicit JSON null for either
        // key fails at once rather than counting as absent.
        0 -> bpm = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bpm", "bpm", reader)
        1 -> tempo = tempoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tempo", "tempo",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, so the missing-property error is raised
    // here, after the whole object has been consumed.
    return BpmConfig(
        bpm = bpm ?: throw Util.missingProperty("bpm", "bpm", reader),
        tempo = tempo ?: throw Util.missingProperty("tempo", "tempo", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BpmConfig?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bpm")
    intAdapter.toJson(writer, value.bpm)
    writer.name("tempo")
    tempoAdapter.toJson(writer, value.tempo)
    writer.endObject()
  }
}
