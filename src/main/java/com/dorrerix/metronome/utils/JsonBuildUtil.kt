/*
 * Small builders that run a JSONObject receiver lambda to fill new objects, either alone, as an
 * array nested under a key, or as a top-level array with one object per list item.
 */
package com.dorrerix.metronome.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun buildJSON(builderAction: JSONObject.() -> Unit): JSONObject {
    val jsonObject = JSONObject()
    jsonObject.builderAction()
    return jsonObject
}

@Throws(JSONException::class)
fun <T> JSONObject.appendArray(key: String, list: List<T>, builderAction: JSONObject.(T) -> Unit) {
    val jsonArray = JSONArray()
    list.forEach {
        val item = JSONObject()
        item.builderAction(it)
        jsonArray.put(item)
    }
    this.put(key, jsonArray)
}

fun <T> buildJSONArray(list: List<T>, builderAction: JSONObject.(T) -> Unit): JSONArray {
    val jsonArray = JSONArray()
    list.forEach {
        val jsonObject = JSONObject()
        jsonObject.builderAction(it)
        jsonArray.put(jsonObject)
    }
    return jsonArray
}
