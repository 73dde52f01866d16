package com.dorrerix.network

object JsonCheck {
    /**
     * Whether text is a JSON object; "{}" is, "[]" and "" are not.
     */
    fun isJson(text: String): Boolean = text.isJSONObject()
}
