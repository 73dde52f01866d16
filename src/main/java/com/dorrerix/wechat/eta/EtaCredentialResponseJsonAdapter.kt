/*
 * Converts EtaCredentialResponse to and from a JSON object with a single counter_url field,
 * reading and writing the value through a String adapter taken from the Moshi instance. While
 * reading, fromJson uses a bit mask to record whether counter_url appeared. If it did, the data
 * class constructor is called directly; otherwise a defaults constructor, looked up by reflection
 * and cached, fills in the declared default. toJson always writes the one field.
 */
package com.dorrerix.wechat.eta

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class EtaCredentialResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EtaCredentialResponse>() {
    /**
     * selectName returns index 0 of these options for counter_url and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("counter_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "counterUrl")

    @Volatile
    private var constructorRef: Constructor<EtaCredentialResponse>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("EtaCredentialResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): EtaCredentialResponse {
        var counterUrl: String? = null
        reader.beginObject()
        // While bit 0 is set, counter_url has not been read; -1 starts with every bit set.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for counter_url throws instead of falling back to the default.
                    counterUrl = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("counterUrl", "counter_url", reader)
                    // Clearing bit 0 turns the mask into -2; a repeated key overwrites counterUrl,
                    // so the last value wins.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown name and its value are consumed, so extra fields are
                    // ignored and the loop stays aligned.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters were present, use the primary constructor directly
            return EtaCredentialResponse(
                counterUrl = counterUrl as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<EtaCredentialResponse> =
                this.constructorRef ?:
                    EtaCredentialResponse::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // The constructor is cached so later reads that lack counter_url skip the
                    // reflective lookup.
                    this.constructorRef = it
                }
            // For input {} the mask stays -1 and counterUrl is null, so bit 0 tells the Kotlin
            // defaults constructor to ignore that argument and use the declared default.
            return localConstructor.newInstance(counterUrl, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: EtaCredentialResponse?) {
        if (value_ == null) {
            // Null values must go through nullSafe(), which handles them before this adapter runs.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("counter_url")
        stringAdapter.toJson(writer, value_.counterUrl)
        writer.endObject()
    }
}
