/*
 * Converts SplashAdEntity to and from a JSON object with six named fields using Moshi. fromJson
 * matches each key to a branch by its index in options, decodes the value with a delegate adapter
 * and clears that field's bit in an int mask. Once the object closes, the mask picks either the
 * plain constructor or the reflective defaults constructor cached in constructorRef. toJson writes
 * the six fields back in the same order.
 */
package com.dorrerix.ad.splash

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class SplashAdEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SplashAdEntity>() {
    /**
     * Name order fixes the index selectName returns, so it must match the branches in fromJson:
     * index 0 is enableSdkAd and index 5 is adPlatformConfigs.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("enableSdkAd", "passAdTitle", "passAdUrl", "splashes", "adInterval",
            "adPlatformConfigs")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "enableSdkAd")

    /**
     * Serves both passAdTitle and passAdUrl; the name argument only labels the first field that
     * uses it.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "passAdTitle")

    private val splashesAdapter: JsonAdapter<List<SplashAdItemEntity>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SplashAdItemEntity::class.java),
            emptySet(), "splashes")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "adInterval")

    private val adPlatformConfigsAdapter: JsonAdapter<List<AdPlatformConfig>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AdPlatformConfig::class.java),
            emptySet(), "adPlatformConfigs")

    @Volatile
    private var constructorRef: Constructor<SplashAdEntity>? = null

    /**
     * 36 is the exact result length: 21 for the prefix with its opening bracket, 14 for the class
     * name and 1 for the closing bracket.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SplashAdEntity").append(')')
    }

    override fun fromJson(reader: JsonReader): SplashAdEntity {
        // Primitive slots start at false and 0 instead of null because the reflective call below
        // unboxes them, and it would fail on null when the field is absent.
        var enableSdkAd: Boolean? = false
        var passAdTitle: String? = null
        var passAdUrl: String? = null
        var splashes: List<SplashAdItemEntity>? = null
        var adInterval: Int? = 0
        var adPlatformConfigs: List<AdPlatformConfig>? = null
        // A set bit means the declared default is used for that parameter; all bits start set, and
        // a field that is present clears its bit.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a known field is rejected instead of falling back to the
                    // default; a repeated key overwrites the earlier value.
                    enableSdkAd = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "enableSdkAd", "enableSdkAd", reader)
                    mask = mask and 0x0000001.inv()
                }
                1 -> {
                    passAdTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "passAdTitle", "passAdTitle", reader)
                    mask = mask and 0x0000002.inv()
                }
                2 -> {
                    passAdUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "passAdUrl", "passAdUrl", reader)
                    mask = mask and 0x0000004.inv()
                }
                3 -> {
                    splashes = splashesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "splashes", "splashes", reader)
                    mask = mask and 0x0000008.inv()
                }
                4 -> {
                    adInterval = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "adInterval", "adInterval", reader)
                    mask = mask and 0x0000010.inv()
                }
                5 -> {
                    adPlatformConfigs = adPlatformConfigsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "adPlatformConfigs", "adPlatformConfigs", reader)
                    mask = mask and 0x0000020.inv()
                }
            }
        }
        reader.endObject()
        // All six fields were present: call the primary constructor directly
        if (mask == 0xffffffc0.toInt()) {
            return SplashAdEntity(
                enableSdkAd = enableSdkAd!!,
                passAdTitle = passAdTitle!!,
                passAdUrl = passAdUrl!!,
                splashes = splashes!!,
                adInterval = adInterval!!,
                adPlatformConfigs = adPlatformConfigs!!
            )
        } else {
            // Parameter types must mirror SplashAdEntity's constructor in order, followed by the
            // int mask and the marker type, so any change to the class's parameters must be
            // repeated here.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SplashAdEntity> = this.constructorRef ?:
                    SplashAdEntity::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        String::class.java, String::class.java, List::class.java,
                        Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: if only enableSdkAd and splashes are given, bits 0 and 3 are cleared, so
            // mask is 0xfffffff6 and the other four parameters take their defaults; the trailing
            // null fills the marker parameter.
            return localConstructor.newInstance(enableSdkAd, passAdTitle, passAdUrl, splashes,
                adInterval, adPlatformConfigs, mask, null)
        }
    }

    /**
     * Null is refused instead of being written as JSON null; all six fields are written on every
     * call, defaults included.
     */
    override fun toJson(writer: JsonWriter, value: SplashAdEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enableSdkAd")
        booleanAdapter.toJson(writer, value.enableSdkAd)
        writer.name("passAdTitle")
        stringAdapter.toJson(writer, value.passAdTitle)
        writer.name("passAdUrl")
        stringAdapter.toJson(writer, value.passAdUrl)
        writer.name("splashes")
        splashesAdapter.toJson(writer, value.splashes)
        writer.name("adInterval")
        intAdapter.toJson(writer, value.adInterval)
        writer.name("adPlatformConfigs")
        adPlatformConfigsAdapter.toJson(writer, value.adPlatformConfigs)
        writer.endObject()
    }
}
