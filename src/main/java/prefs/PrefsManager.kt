package prefs

import android.os.Build
import app.util.InstalledAppsHelper
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.MetronomeApplication
import com.dorrerix.metronome.R
import com.dorrerix.network.Network
import java.util.UUID

/**
 * The app's preferences: one store with BaseValue, so a value saved by either is read by both.
 */
object PrefsManager {
    fun <T> get(key: String, default: T): T = BaseValue[key, default]

    fun put(key: String, value: Any) = BaseValue.save(key, value)

    fun putBoolean(key: String, value: Boolean) = BaseValue.save(key, value)

    fun getString(key: String, default: String): String = get(key, default)

    /**
     * Whether the app talks to the maker's test server; this build has one server, the one
     * Network.baseUrl names.
     */
    fun isTestServer(): Boolean = false

    fun getBaseUrl(): String = Network.baseUrl

    /**
     * The value stored under key, whatever its type, or default. Doubles are kept as text and
     * read back as numbers when default is a number.
     */
    fun getValue(key: String, default: Any): Any {
        val stored = BaseValue.stored(key) ?: return default
        return if (default is Number && stored is String) stored.toDouble() else stored
    }

    fun setValue(key: String, value: Any) = BaseValue.save(key, if (value is Double) value.toString() else value)

    fun token(): String = BaseValue.token

    fun setToken(token: String) = BaseValue.saveToken(token)

    fun isDebug(): Boolean = BaseValue.isDebug

    /** This app's short name among the maker's apps, for example "metronome". */
    fun appName(): String = app().packageName.let { InstalledAppsHelper.APP_NAMES[it] ?: it }

    fun getRootPath(): String = appName()

    fun version(): String = app().packageManager.getPackageInfo(app().packageName, 0).versionName ?: ""

    fun channel(): String = get("key_channel", "normal")

    fun getChannel(): String = channel()

    /** A random id made on first use and kept. */
    fun deviceId(): String = get("key_device_id", "").ifEmpty { UUID.randomUUID().toString().also { put("key_device_id", it) } }

    /** The time of the first call, kept. */
    fun timestamp(): Long = get("key_timestamp", 0L).takeIf { it != 0L } ?: System.currentTimeMillis().also { put("key_timestamp", it) }

    fun storedString(): String = get("key_stored_string", "")

    fun flagEnabled(): Boolean = get("key_feature_enabled", false)

    fun getDefaultIconResId(): Int = R.mipmap.ic_launcher

    fun isXiaomiDevice(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

    /** The preferences are read live, so there is nothing to reload. */
    fun refresh() {}

    private fun app() = MetronomeApplication.instance
}
