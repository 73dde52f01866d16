/*
 * Builds the single Moshi with two enum factories consulted before Moshi's built-in adapters.
 * FallbackEnumFactory wraps the normal adapter of an enum marked @FallbackEnum and returns a
 * fallback constant when a value cannot be read. IntEnumFactory maps unannotated enums whose
 * constants all carry @JsonIntValue to and from those ints. The fallback factory asks for its
 * delegate without annotations, which resolves through IntEnumFactory or Moshi's own enum adapter.
 */
package app.util

import com.dorrerix.base.utils.moshi.FallbackEnum
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import jsonenum.JsonIntValue

/**
 * One Moshi for the app; it finds each entity's generated XxxJsonAdapter by name, writes enums
 * whose constants carry @JsonIntValue as those numbers, and reads a @FallbackEnum field it
 * does not know as the fallback constant.
 */
object MoshiHolder {
    val moshi: Moshi = Moshi.Builder()
        .add(FallbackEnumFactory)
        .add(IntEnumFactory)
        .build()

    private object FallbackEnumFactory : JsonAdapter.Factory {
        override fun create(type: java.lang.reflect.Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            val fallback = annotations.filterIsInstance<FallbackEnum>().firstOrNull() ?: return null
            val rawType = Types.getRawType(type)
            if (!rawType.isEnum) return null
            val delegate = moshi.adapter<Any>(type)
            // first throws NoSuchElementException when no constant has the given name, so a
            // mismatch shows when the adapter is created.
            val fallbackConstant = rawType.enumConstants.first { (it as Enum<*>).name == fallback.value }
            return object : JsonAdapter<Any>() {
                override fun fromJson(reader: JsonReader): Any? {
                    // peekJson reads a copy, and skipValue moves the real reader past the value in
                    // both outcomes. An unknown value such as "PURPLE" then yields the fallback
                    // without leaving the reader mid-value.
                    val peeked = reader.peekJson()
                    reader.skipValue()
                    return try {
                        delegate.fromJson(peeked)
                    } catch (e: JsonDataException) {
                        fallbackConstant
                    }
                }

                override fun toJson(writer: JsonWriter, value: Any?) = delegate.toJson(writer, value)
            }
        }
    }

    private object IntEnumFactory : JsonAdapter.Factory {
        override fun create(type: java.lang.reflect.Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            val rawType = Types.getRawType(type)
            // Annotated requests are declined so @FallbackEnum uses reach the other factory.
            if (annotations.isNotEmpty() || !rawType.isEnum) return null
            val byValue = rawType.enumConstants.associateBy { constant ->
                rawType.getField((constant as Enum<*>).name).getAnnotation(JsonIntValue::class.java)?.value ?: return null
            }
            return object : JsonAdapter<Any>() {
                override fun fromJson(reader: JsonReader): Any? {
                    val value = reader.nextInt()
                    // With constants worth 1 and 2, reading 3 throws with the JSON path. Under
                    // @FallbackEnum that exception becomes the fallback constant.
                    return byValue[value] ?: throw JsonDataException("Unknown ${rawType.simpleName} $value at ${reader.path}")
                }

                override fun toJson(writer: JsonWriter, value: Any?) {
                    writer.value(byValue.entries.first { it.value == value }.key)
                }
            }.nullSafe()
        }
    }
}
