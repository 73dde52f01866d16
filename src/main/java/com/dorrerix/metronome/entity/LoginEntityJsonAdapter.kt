/*
 * Reads and writes LoginEntity as a JSON object with the keys "user" and "token", passing each
 * value to an adapter taken once from the given Moshi. fromJson skips unknown keys, rejects
 * explicit nulls and builds the entity through a reflective default-parameter constructor that it
 * caches after the first lookup.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginEntityJsonAdapter(moshi: Moshi) : JsonAdapter<LoginEntity>() {
    @Volatile private var constructorRef: Constructor<LoginEntity>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("user", "token")
    private val userAdapter: JsonAdapter<User> = moshi.adapter(User::class.java, emptySet(), "user")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    override fun toString(): String {
        // Capacity 33 is the exact length: 21 characters for the prefix, 11 for the name and 1 for
        // the closing parenthesis.
        val s = StringBuilder(33).append("GeneratedJsonAdapter(").append("LoginEntity").append(')')
        return s.toString()
    }

    override fun fromJson(reader: JsonReader): LoginEntity {
        var user: User? = null
        var token: String? = null
        reader.beginObject()
        // Each set bit marks a parameter whose default the constructor applies; -1 starts with all
        // bits set, and only bit 1, for token, is ever cleared.
        var mask = -1
        while (reader.hasNext()) {
            val selectName = reader.selectName(options)
            if (selectName == -1){
                reader.skipName()
                reader.skipValue()
            } else if (selectName == 0) {
                user = userAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("user", "user", reader)
                
            } else if (selectName == 1) {
                token = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("token", "token", reader)
                mask = mask and 0xfffffffd.toInt()
            } 
        }
        reader.endObject()
        val localConstructor = constructorRef ?:
            LoginEntity::class.java.getDeclaredConstructor(User::class.java, 
                    String::class.java, Int::class.javaPrimitiveType, 
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // A missing user key fails here instead of defaulting, while token may be null when its
        // key is absent because its still-set mask bit selects the default.
        return localConstructor.newInstance(
            user ?: throw Util.missingProperty("user", "user", reader),
            token,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: LoginEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user")
        userAdapter.toJson(writer, value.user)
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.endObject()
    }
}
