/*
 * Converts GameDetail to and from a JSON object with a single "gameSectionList" key, handing the
 * list to a Moshi adapter for List<GameSection>. The property has a default, so reading records
 * whether the key was present in a bitmask. It then builds the object through the Kotlin
 * default-arguments constructor, which is looked up by reflection and cached after first use.
 */
package com.dorrerix.metronome.entity

import com.dorrerix.metronome.data.entity.GameSection
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameDetailJsonAdapter(moshi: Moshi) : JsonAdapter<GameDetail>() {
  private val options: JsonReader.Options = JsonReader.Options.of("gameSectionList")

  private val listOfGameSectionAdapter: JsonAdapter<List<GameSection>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GameSection::class.java),
      emptySet(), "gameSectionList")

  @Volatile
  private var constructorRef: Constructor<GameDetail>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("GameDetail").append(')') }

  override fun fromJson(reader: JsonReader): GameDetail {
    var gameSectionList: List<GameSection>? = null
    // Bit set while a parameter is absent, so the default constructor fills it in.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          gameSectionList = listOfGameSectionAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("gameSectionList", "gameSectionList", reader)
          // Clearing bit 0 (-1 becomes -2) marks the list as supplied, so the constructor keeps it
          // instead of substituting the default empty list.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Two threads racing on the first call may both look the constructor up and store equal
    // results. The volatile field makes the stored constructor visible to later calls.
    val localConstructor: Constructor<GameDetail> = this.constructorRef ?:
        GameDetail::class.java.getDeclaredConstructor(List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        gameSectionList,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: GameDetail?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gameSectionList")
    listOfGameSectionAdapter.toJson(writer, value.gameSectionList)
    writer.endObject()
  }
}
