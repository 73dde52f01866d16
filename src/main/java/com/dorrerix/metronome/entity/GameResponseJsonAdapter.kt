/*
 * Converts GameResponse to and from JSON with Moshi, reading and writing the keys gameItemList and
 * passThreshold. Parsing stores each key it finds in a local and records which keys were present
 * in a bit mask. It then builds the object through GameResponse's default-arguments constructor,
 * which is found by reflection once and cached in constructorRef. Writing emits both keys in a
 * fixed order through the same two delegate adapters.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GameResponse>() {
  /**
   * The order of keys here sets the indexes that selectName returns: 0 for gameItemList and 1 for
   * passThreshold.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gameItemList", "passThreshold")

  private val listOfGameEntityAdapter: JsonAdapter<List<GameEntity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GameEntity::class.java), emptySet(),
      "gameItemList")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "passThreshold")

  @Volatile
  private var constructorRef: Constructor<GameResponse>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("GameResponse").append(')') }

  override fun fromJson(reader: JsonReader): GameResponse {
    var gameItemList: List<GameEntity>? = null
    var passThreshold: Int? = 0
    // A set bit means that argument was absent, so the constructor should use its default; -1
    // starts with every bit set. With only passThreshold in the input, the mask ends as
    // 0xfffffffd, so gameItemList falls back to its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          gameItemList = listOfGameEntityAdapter.fromJson(reader)
          if (gameItemList == null) {
            // An explicit JSON null is an error here, not a request for the default value.
            throw Util.unexpectedNull("gameItemList", "gameItemList", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          passThreshold = intAdapter.fromJson(reader)
          if (passThreshold == null) {
            throw Util.unexpectedNull("passThreshold", "passThreshold", reader)
          }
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
    val localConstructor: Constructor<GameResponse> = this.constructorRef ?:
        GameResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(gameItemList, passThreshold, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: GameResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gameItemList")
    listOfGameEntityAdapter.toJson(writer, value.gameItemList)
    writer.name("passThreshold")
    intAdapter.toJson(writer, value.passThreshold)
    writer.endObject()
  }
}
