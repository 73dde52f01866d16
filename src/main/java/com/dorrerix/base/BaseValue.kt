package com.dorrerix.base

import android.content.Context
import android.content.SharedPreferences

/**
 * Small values kept across starts, in the app's shared preferences. init runs once, from the
 * Application.
 */
object BaseValue {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("base_value", Context.MODE_PRIVATE)
    }

    /** Debug builds show analytics events on screen too. */
    var isDebug = false

    val token: String
        get() = get("token", "")

    fun saveToken(token: String) = save("token", token)

    /**
     * The stored value of the default's type, or the default when none is stored.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, default: T): T = when (default) {
        is String -> preferences.getString(key, default)
        is Int -> preferences.getInt(key, default)
        is Boolean -> preferences.getBoolean(key, default)
        is Long -> preferences.getLong(key, default)
        else -> throw IllegalArgumentException("Unsupported type for $key")
    } as T

    /** What is stored under key, of the type it was stored as; null when nothing is. */
    fun stored(key: String): Any? = preferences.all[key]

    fun save(key: String, value: Any) {
        preferences.edit().apply {
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                else -> throw IllegalArgumentException("Unsupported type for $key")
            }
        }.apply()
    }
}
