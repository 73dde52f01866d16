package prefs

import com.dorrerix.base.BaseValue

/**
 * The app's preferences under the name the later code uses: one store with BaseValue, so a
 * value saved by either is read by both.
 */
object PrefsManager {
    fun <T> get(key: String, default: T): T = BaseValue[key, default]

    fun put(key: String, value: Any) = BaseValue.save(key, value)

    fun putBoolean(key: String, value: Boolean) = BaseValue.save(key, value)

    /**
     * Whether the app talks to the maker's test server; this build has one server, the one
     * Network.baseUrl names.
     */
    fun isTestServer(): Boolean = false
}
