/*
 * Converts GameSection to and from JSON with Moshi, handling only id and midUrl and never
 * noteList. Parsing records which keys appeared in a bit mask. It passes that mask to
 * GameSection's default-arguments constructor, which is looked up by reflection on first use and
 * cached in constructorRef.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameSectionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GameSection>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "midUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  @Volatile
  private var constructorRef: Constructor<GameSection>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("GameSection").append(')') }

  override fun fromJson(reader: JsonReader): GameSection {
    var id: String? = null
    var midUrl: String? = null
    // A set bit marks an argument to be filled from its default. With both keys present the mask
    // ends as 0xfffffffc. Bit 2 is never cleared, so noteList always takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          midUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("midUrl", "midUrl",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<GameSection> = this.constructorRef ?:
        GameSection::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The null given for noteList is ignored because its mask bit is set, and the trailing null
    // fills the marker parameter.
    return localConstructor.newInstance(id, midUrl, null, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: GameSection?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // noteList is not written, so a round trip keeps only id and midUrl.
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("midUrl")
    stringAdapter.toJson(writer, value.midUrl)
    writer.endObject()
  }
}
