/*
 * Reads and writes HomeAd as a JSON object with five properties through Moshi. fromJson decodes
 * each recognised name with the Int, String or Boolean adapter, throws on explicit nulls and skips
 * unknown names. It also clears one mask bit for each property present. HomeAd's default-argument
 * constructor then fills every absent property from HomeAd's declared defaults; that constructor
 * is found by reflection once and kept in constructorRef. toJson always emits all five properties.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeAdJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HomeAd>() {
  /**
   * Option indexes 0 to 4 must match the branch numbers in fromJson's when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("adType", "adId", "imageUrl",
      "linkUrl", "clickDisappear")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "adType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "imageUrl")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "clickDisappear")

  @Volatile
  private var constructorRef: Constructor<HomeAd>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("HomeAd").append(')') }

  override fun fromJson(reader: JsonReader): HomeAd {
    // Primitive slots start at 0 or false because newInstance cannot pass null into int or boolean
    // parameters, even when the default replaces the value.
    var adType: Int? = 0
    var adId: Int? = 0
    var imageUrl: String? = null
    var linkUrl: String? = null
    var clickDisappear: Boolean? = false
    // Bit 0 stands for adType through bit 4 for clickDisappear, and a bit left set selects
    // HomeAd's default for that parameter.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated name is decoded again and the later value wins; its bit is already cleared.
      when (reader.selectName(options)) {
        0 -> {
          adType = intAdapter.fromJson(reader)
          if (adType == null) {
            throw Util.unexpectedNull("adType", "adType", reader)
          }
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          adId = intAdapter.fromJson(reader)
          if (adId == null) {
            throw Util.unexpectedNull("adId", "adId", reader)
          }
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          imageUrl = stringAdapter.fromJson(reader)
          if (imageUrl == null) {
            throw Util.unexpectedNull("imageUrl", "imageUrl", reader)
          }
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          linkUrl = stringAdapter.fromJson(reader)
          if (linkUrl == null) {
            throw Util.unexpectedNull("linkUrl", "linkUrl", reader)
          }
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          clickDisappear = booleanAdapter.fromJson(reader)
          if (clickDisappear == null) {
            throw Util.unexpectedNull("clickDisappear", "clickDisappear", reader)
          }
          mask = mask and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<HomeAd>? = constructorRef
    val result: HomeAd = if (localConstructor == null) {
      // The parameters are the five property types, then the int mask and the default-constructor
      // marker.
      val constructor = HomeAd::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructor
      constructor
    } else {
      localConstructor
    }.newInstance(adType, adId, imageUrl, linkUrl, clickDisappear, mask, null)
    return result
  }

  override fun toJson(writer: JsonWriter, value: HomeAd?) {
    // A null HomeAd cannot be written directly; callers must wrap this adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("adType")
    intAdapter.toJson(writer, value.adType)
    writer.name("adId")
    intAdapter.toJson(writer, value.adId)
    writer.name("imageUrl")
    stringAdapter.toJson(writer, value.imageUrl)
    writer.name("linkUrl")
    stringAdapter.toJson(writer, value.linkUrl)
    writer.name("clickDisappear")
    booleanAdapter.toJson(writer, value.clickDisappear)
    writer.endObject()
  }
}
