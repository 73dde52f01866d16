/*
 * Reads and writes EtaOrderStatusResponse as a JSON object with one boolean success field, using a
 * Boolean adapter from the Moshi instance. fromJson records in a bit mask whether success
 * appeared. If it did, the constructor is called directly; otherwise a cached reflective defaults
 * constructor supplies the declared false. toJson always writes success, even when it is false.
 */
package com.dorrerix.wechat.eta

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class EtaOrderStatusResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EtaOrderStatusResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "success")

    @Volatile
    private var constructorRef: Constructor<EtaOrderStatusResponse>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("EtaOrderStatusResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): EtaOrderStatusResponse {
        // Starts as false rather than null, so the defaults-constructor call can pass it to the
        // primitive boolean parameter.
        var success_: Boolean? = false
        reader.beginObject()
        // While bit 0 is set, success has not been read yet.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for success throws rather than defaulting to false.
                    success_ = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("success", "success", reader)
                    // The mask becomes -2 after a read; a later duplicate key overwrites success_.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys and their values are both consumed, so extra fields are
                    // ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -2 means success was read, so the !! below cannot meet null.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters were present, use the primary constructor directly
            return EtaOrderStatusResponse(
                success = success_!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<EtaOrderStatusResponse> =
                this.constructorRef ?:
                    EtaOrderStatusResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // The constructor is stored so later reads without success skip the reflective
                    // lookup.
                    this.constructorRef = it
                }
            // For input {} the mask stays -1, so bit 0 tells the defaults constructor to ignore
            // success_ and use the declared default false.
            return localConstructor.newInstance(success_, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: EtaOrderStatusResponse?) {
        if (value_ == null) {
            // Callers that need to write null wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.endObject()
    }
}
