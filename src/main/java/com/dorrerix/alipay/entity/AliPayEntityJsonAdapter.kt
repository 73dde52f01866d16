/*
 * Converts AliPayEntity to and from a JSON object with the keys credential and codeUrl. fromJson
 * reads the object's names against a shared options table. It throws on an explicit JSON null for
 * either key and skips keys it does not know. A key that never appears becomes an empty string.
 * toJson always writes both keys in the same fixed order.
 */
package com.dorrerix.alipay.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AliPayEntityJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AliPayEntity>() {
  /**
   * The order of these names sets what selectName returns: 0 for credential, 1 for codeUrl, and -1
   * for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "credential", "codeUrl"
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "credential")

  override fun fromJson(reader: JsonReader): AliPayEntity {
    reader.beginObject()
    var credential: String? = null
    var codeUrl: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Only a missing key falls back to the default; a key that is present with the value null
        // throws here instead.
        0 -> credential = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("credential",
            "credential", reader)
        1 -> codeUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codeUrl",
            "codeUrl", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, the input {"codeUrl":"x"} gives credential "" and codeUrl "x".
    return AliPayEntity(
        credential = credential ?: "",
        codeUrl = codeUrl ?: "",
    )
  }

  override fun toJson(writer: JsonWriter, value: AliPayEntity?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("credential")
    stringAdapter.toJson(writer, value.credential)
    writer.name("codeUrl")
    stringAdapter.toJson(writer, value.codeUrl)
    writer.endObject()
  }

  /**
   * The capacity 34 matches the exact length of the string this builds.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AliPayEntity").append(')') }
}
