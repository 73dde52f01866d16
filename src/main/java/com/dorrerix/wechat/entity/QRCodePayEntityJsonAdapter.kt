/*
 * Reads and writes QRCodePayEntity as a JSON object with the single key "isPaid". fromJson marks
 * in a bit mask which properties the input supplied, then passes the values and the mask to
 * Kotlin's default-arguments constructor, which is looked up once by reflection and cached, so an
 * absent key takes the class default; toJson always writes the key.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QRCodePayEntityJsonAdapter(moshi: Moshi) : JsonAdapter<QRCodePayEntity>() {
    /**
     * Index 0 of these names is branch 0 in fromJson; any other key selects -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isPaid")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isPaid")

    /**
     * Volatile so a constructor cached by one thread is seen by others; threads that race each
     * store an equal constructor.
     */
    @Volatile
    private var constructorRef: Constructor<QRCodePayEntity>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("QRCodePayEntity").append(')') }

    override fun fromJson(reader: JsonReader): QRCodePayEntity {
        var isPaid: Boolean? = null
        // Bit 0x01 is isPaid; a set bit takes the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    isPaid = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPaid",
                            "isPaid", reader)
                    // Clearing bit 0: -1 and 0x1.inv() gives -2, so the constructor keeps the
                    // value read.
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        val localConstructor = this.constructorRef ?:
                QRCodePayEntity::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        // For {} isPaid stays null and mask0 stays -1, so the false passed is a placeholder and
        // the default applies.
        return localConstructor.newInstance(isPaid ?: false, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: QRCodePayEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isPaid")
        booleanAdapter.toJson(writer, value.isPaid)
        writer.endObject()
    }
}
