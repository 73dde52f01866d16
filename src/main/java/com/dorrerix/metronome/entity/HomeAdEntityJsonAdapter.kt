/*
 * Converts HomeAdEntity to and from a JSON object with the keys adType, adId, imageUrl, linkUrl
 * and clickDisappear. Reading matches each key against a fixed options table, decodes its value
 * with a shared Int, String or Boolean adapter, and records in a bit mask which keys appeared.
 * That mask goes to the reflectively found defaults constructor, so absent keys fall back to the
 * class's declared defaults. Writing emits all five keys in a fixed order.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeAdEntityJsonAdapter(
        moshi: Moshi
) : JsonAdapter<HomeAdEntity>() {
    /**
     * The order matters: selectName returns the index in this list, and the when branches in
     * fromJson rely on it as 0 to 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adType", "adId", "imageUrl",
            "linkUrl", "clickDisappear")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "adType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "imageUrl")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "clickDisappear")

    /**
     * Cached after the first lookup; concurrent first calls may each look the constructor up, and
     * whichever store lands last is reused.
     */
    @Volatile
    private var constructorRef: Constructor<HomeAdEntity>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("HomeAdEntity").append(')') }

    override fun fromJson(reader: JsonReader): HomeAdEntity {
        var adType: Int? = 0
        var adId: Int? = 0
        var imageUrl: String? = null
        var linkUrl: String? = null
        var clickDisappear: Boolean? = false
        // Starts with every bit set, and each key read clears its own bit (adType is bit 0 through
        // clickDisappear bit 4); a bit still set tells the constructor to use that parameter's
        // default. Example: only adType and imageUrl present gives -1 and ~1 and ~4 = -6.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws instead of falling back to a default, and a
                    // repeated key overwrites the earlier value.
                    adType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adType",
                            "adType", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    adId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adId", "adId",
                            reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "imageUrl", "imageUrl", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    linkUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "linkUrl", "linkUrl", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    clickDisappear = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "clickDisappear", "clickDisappear", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?:
                HomeAdEntity::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
                String::class.java, String::class.java, Boolean::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        // Arguments whose mask bit is still set are ignored in favour of declared defaults; the
        // final null fills the DEFAULT_CONSTRUCTOR_MARKER parameter.
        return localConstructor.newInstance(
                adType,
                adId,
                imageUrl,
                linkUrl,
                clickDisappear,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: HomeAdEntity?) {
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
