/*
 * Converts GoodsEntity to and from a JSON object. Reading keeps each value it finds in a local and
 * clears that property's bit in a mask. It then calls GoodsEntity's default-arguments constructor
 * by reflection, so any property left unset gets its declared default. The constructor is looked
 * up on the first read and cached for later calls.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GoodsEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GoodsEntity>() {
    /**
     * selectName returns a name's index in this list, so this order must match the when branches
     * in fromJson: skuName is 0 and currency is 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "skuName", "originalPrice", "month", "goodsId", "price", "buttonTip", "currency"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "skuName")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "originalPrice")

    /**
     * Set after the first fromJson. If two threads race, the lookup only runs twice and the later
     * write replaces an equal constructor.
     */
    @Volatile
    private var constructorRef: Constructor<GoodsEntity>? = null

    override fun fromJson(reader: JsonReader): GoodsEntity {
        var skuName: String? = null
        // The Int locals start at 0 rather than null because the reflective call passes them to
        // primitive int parameters, which reject null even when the default is used.
        var originalPrice: Int? = 0
        var month: String? = null
        var goodsId: String? = null
        var price: Int? = 0
        var buttonTip: String? = null
        var currency: String? = null

        // Each set bit marks a property that falls back to its default value
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // 忽略掉未知属性
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any field throws here through Util.unexpectedNull instead of
                    // falling back to the default. A repeated key overwrites the earlier value.
                    skuName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "skuName",
                        "skuName",
                        reader
                    )
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    originalPrice = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "originalPrice", "originalPrice", reader
                    )
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    month = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "month", "month", reader
                    )
                    mask = mask and 0x00000004.inv()
                }
                3 -> {
                    goodsId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "goodsId", "goodsId", reader
                    )
                    mask = mask and 0x00000008.inv()
                }
                4 -> {
                    price = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "price", "price", reader
                    )
                    // For example, {"price":99} clears only bit 0x10. The mask becomes -17, so the
                    // other six properties take their defaults.
                    mask = mask and 0x00000010.inv()
                }
                5 -> {
                    buttonTip = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "buttonTip", "buttonTip", reader
                    )
                    mask = mask and 0x00000020.inv()
                }
                6 -> {
                    currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "currency", "currency", reader
                    )
                    mask = mask and 0x00000040.inv()
                }
            }
        }
        reader.endObject()
        // The signature is the seven property types, then the int mask and Moshi's marker type.
        // The constructor uses the default for each property whose bit is still set.
        val localConstructor = constructorRef ?: GoodsEntity::class.java.getDeclaredConstructor(
            String::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // The trailing null fills the marker parameter. String locals that are still null are
        // replaced by defaults because their bits were never cleared.
        return localConstructor.newInstance(
            skuName,
            originalPrice,
            month,
            goodsId,
            price,
            buttonTip,
            currency,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: GoodsEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written even when it equals its default, so the output always has all
        // seven keys in the order of options.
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

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "GoodsEntity" + ")"
    }
}
