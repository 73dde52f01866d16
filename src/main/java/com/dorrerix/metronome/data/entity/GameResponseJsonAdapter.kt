/*
 * Moshi adapter that converts GameResponse to and from a JSON object with the keys gameItemList
 * and passThreshold. The list is handled by a child adapter for List<GameEntity>, and the
 * threshold by Moshi's primitive int adapter. When reading, a missing key falls back to the data
 * class default. An explicit JSON null fails the read.
 */
package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GameResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameResponse>() {
    /**
     * Index order here fixes the numbers that selectName returns: 0 is gameItemList and 1 is
     * passThreshold.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gameItemList", "passThreshold")

    private val gameItemListAdapter: JsonAdapter<List<GameEntity>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GameEntity::class.java),
            emptySet(), "gameItemList")

    private val passThresholdAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "passThreshold")

    override fun fromJson(reader: JsonReader): GameResponse {
        var gameItemList: List<GameEntity>? = null
        var passThreshold: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options. That branch skips both the name
            // and its value, so unknown keys never stop the loop.
            when (reader.selectName(options)) {
                // An explicit null is rejected here, while an absent key leaves the local null so
                // the default applies below.
                0 -> gameItemList = gameItemListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameItemList", "gameItemList", reader)
                1 -> passThreshold = passThresholdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("passThreshold", "passThreshold", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"passThreshold":3} gives an empty item list and a threshold of 3.
        return GameResponse(
            gameItemList = gameItemList ?: listOf(),
            passThreshold = passThreshold ?: 0,
        )
    }

    /**
     * Both keys are always written, even when they hold the default values.
     */
    override fun toJson(writer: JsonWriter, value: GameResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gameItemList")
        gameItemListAdapter.toJson(writer, value.gameItemList)
        writer.name("passThreshold")
        passThresholdAdapter.toJson(writer, value.passThreshold)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("GameResponse").append(')')
    }
}
