/*
 * Reads and writes SplashAdItemEntity as a JSON object with eleven named fields through Moshi.
 * fromJson maps each known key to a branch by its position in options, decodes the value with the
 * shared boolean, int, long or string adapter and clears that field's bit in mask. When the low
 * eleven bits are all cleared, the primary constructor is used. Any other mask goes through the
 * cached defaults constructor, so absent fields take the data class defaults. toJson emits every
 * property in the same order.
 */
package com.dorrerix.ad.splash

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class SplashAdItemEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SplashAdItemEntity>() {
    /**
     * The position of each name is the index handled in fromJson: ad is 0, adPlatform is 10;
     * reordering here without reordering the branches misroutes values.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("ad", "id", "playTime", "startTime", "endTime", "style", "title",
            "type", "url", "image", "adPlatform")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "ad")

    /**
     * One adapter decodes id, playTime, style and type; the longs and the four strings likewise
     * share one adapter each, whatever name labels them.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "id")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "startTime")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")

    @Volatile
    private var constructorRef: Constructor<SplashAdItemEntity>? = null

    /**
     * 40 is the exact output length: 21 for the prefix with its bracket, 18 for the class name and
     * 1 closing bracket.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SplashAdItemEntity").append(')')
    }

    override fun fromJson(reader: JsonReader): SplashAdItemEntity {
        // Primitive slots start at false, 0 or 0L, never null, because newInstance unboxes them
        // even when their bit tells the constructor to ignore them.
        var ad: Boolean? = false
        var id: Int? = 0
        var playTime: Int? = 0
        var startTime: Long? = 0L
        var endTime: Long? = 0L
        var style: Int? = 0
        var title: String? = null
        var type: Int? = 0
        var url: String? = null
        var image: String? = null
        var adPlatform: String? = null
        // Starts as all ones; each of the eleven fields clears its own bit, from 0x1 for ad up to
        // 0x400 for adPlatform.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are dropped together with their values, so extra server
                    // fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a known key throws rather than using the default;
                    // if a key appears twice, the later value wins.
                    ad = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ad", "ad",
                        reader)
                    mask = mask and 0x0000001.inv()
                }
                1 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0x0000002.inv()
                }
                2 -> {
                    playTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playTime",
                        "playTime", reader)
                    mask = mask and 0x0000004.inv()
                }
                3 -> {
                    startTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime",
                        "startTime", reader)
                    mask = mask and 0x0000008.inv()
                }
                4 -> {
                    endTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTime",
                        "endTime", reader)
                    mask = mask and 0x0000010.inv()
                }
                5 -> {
                    style = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("style", "style",
                        reader)
                    mask = mask and 0x0000020.inv()
                }
                6 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                    mask = mask and 0x0000040.inv()
                }
                7 -> {
                    type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                        reader)
                    mask = mask and 0x0000080.inv()
                }
                8 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                    mask = mask and 0x0000100.inv()
                }
                9 -> {
                    image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image",
                        "image", reader)
                    mask = mask and 0x0000200.inv()
                }
                10 -> {
                    adPlatform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adPlatform",
                        "adPlatform", reader)
                    mask = mask and 0x0000400.inv()
                }
            }
        }
        reader.endObject()
        // All eleven fields were present: call the primary constructor directly
        if (mask == 0xfffff800.toInt()) {
            return SplashAdItemEntity(
                ad = ad!!,
                id = id!!,
                playTime = playTime!!,
                startTime = startTime!!,
                endTime = endTime!!,
                style = style!!,
                title = title!!,
                type = type!!,
                url = url!!,
                image = image!!,
                adPlatform = adPlatform!!
            )
        } else {
            // Types follow the eleven constructor parameters in order, then the int mask and the
            // marker, so adding, removing or reordering a property in SplashAdItemEntity must be
            // matched here.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SplashAdItemEntity> = this.constructorRef ?:
                    SplashAdItemEntity::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: JSON holding only id and image clears bits 0x2 and 0x200, giving mask
            // 0xfffffdfd, so the other nine come from the declared defaults, such as ad false,
            // startTime 0 and url empty.
            return localConstructor.newInstance(ad, id, playTime, startTime, endTime, style, title,
                type, url, image, adPlatform, mask, null)
        }
    }

    /**
     * A null value throws instead of producing JSON null, and all eleven properties are written
     * every time, so a round trip keeps defaults explicit.
     */
    override fun toJson(writer: JsonWriter, value: SplashAdItemEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ad")
        booleanAdapter.toJson(writer, value.ad)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("playTime")
        intAdapter.toJson(writer, value.playTime)
        writer.name("startTime")
        longAdapter.toJson(writer, value.startTime)
        writer.name("endTime")
        longAdapter.toJson(writer, value.endTime)
        writer.name("style")
        intAdapter.toJson(writer, value.style)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("type")
        intAdapter.toJson(writer, value.type)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("image")
        stringAdapter.toJson(writer, value.image)
        writer.name("adPlatform")
        stringAdapter.toJson(writer, value.adPlatform)
        writer.endObject()
    }
}
