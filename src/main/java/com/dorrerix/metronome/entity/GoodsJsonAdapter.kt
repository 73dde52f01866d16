/*
 * Converts Goods objects to and from JSON objects with Moshi, using seven named properties.
 * fromJson matches each name against the options table and decodes its value with the shared
 * String or Int adapter. It throws on explicit nulls and clears one mask bit for each property it
 * finds. The mask then goes to Goods' Kotlin default-argument constructor, which is looked up by
 * reflection once and cached. toJson writes all seven properties in a fixed order.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GoodsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Goods>() {
  /**
   * The index of each name here is the branch number in fromJson's when, so reordering the names
   * without reordering the branches would store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("skuName", "originalPrice",
      "month", "goodsId", "price", "buttonTip", "currency")

  /**
   * Shared by all five String properties: skuName, month, goodsId, buttonTip and currency.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "skuName")

  /**
   * Shared by the two Int properties, originalPrice and price.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "originalPrice")

  @Volatile
  private var constructorRef: Constructor<Goods>? = null

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Goods").append(')') }

  override fun fromJson(reader: JsonReader): Goods {
    var skuName: String? = null
    // Int slots start at 0, not null, because newInstance cannot unbox null into a primitive int
    // parameter when the property is absent and its default is used instead.
    var originalPrice: Int? = 0
    var month: String? = null
    var goodsId: String? = null
    var price: Int? = 0
    var buttonTip: String? = null
    var currency: String? = null
    // All bits start set, and each property read clears its own bit, from skuName at bit 0 to
    // currency at bit 6. A bit still set tells the constructor to use that parameter's default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          skuName = stringAdapter.fromJson(reader)
          if (skuName == null) {
            // An explicit JSON null throws here, but a missing name is not an error. If a name is
            // repeated, the later value overwrites the earlier one.
            throw Util.unexpectedNull("skuName", "skuName", reader)
          }
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          originalPrice = intAdapter.fromJson(reader)
          if (originalPrice == null) {
            throw Util.unexpectedNull("originalPrice", "originalPrice", reader)
          }
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          month = stringAdapter.fromJson(reader)
          if (month == null) {
            throw Util.unexpectedNull("month", "month", reader)
          }
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          goodsId = stringAdapter.fromJson(reader)
          if (goodsId == null) {
            throw Util.unexpectedNull("goodsId", "goodsId", reader)
          }
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          price = intAdapter.fromJson(reader)
          if (price == null) {
            throw Util.unexpectedNull("price", "price", reader)
          }
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          buttonTip = stringAdapter.fromJson(reader)
          if (buttonTip == null) {
            throw Util.unexpectedNull("buttonTip", "buttonTip", reader)
          }
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          currency = stringAdapter.fromJson(reader)
          if (currency == null) {
            throw Util.unexpectedNull("currency", "currency", reader)
          }
          mask = mask and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // This closes the object so the reader is positioned after it for whatever reads next.
    reader.endObject()
    val localConstructor: Constructor<Goods>? = constructorRef
    val result: Goods = if (localConstructor == null) {
      // The parameters are the seven properties in declaration order, followed by the int mask and
      // the marker type that Kotlin's default-argument constructors take.
      val constructor = Goods::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructor
      constructor
    } else {
      localConstructor
    }.newInstance(skuName, originalPrice, month, goodsId, price, buttonTip, currency, mask, null)
    return result
  }

  override fun toJson(writer: JsonWriter, value: Goods?) {
    // A null Goods cannot be written directly; callers must wrap this adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, even one equal to its default, in the same order as the options
    // table.
    writer.beginObject()
    writer.name("skuName")
    stringAdapter.toJson(writer, value.skuName)
    writer.name("originalPrice")
    intAdapter.toJson(writer, value.originalPrice)
    writer.name("month")
    stringAdapter.toJson(writer, value.month)
    writer.name("goodsId")
    stringAdapter.toJson(writer, value.goodsId)
    writer.name("price")
    intAdapter.toJson(writer, value.price)
    writer.name("buttonTip")
    stringAdapter.toJson(writer, value.buttonTip)
    writer.name("currency")
    stringAdapter.toJson(writer, value.currency)
    writer.endObject()
  }
}
