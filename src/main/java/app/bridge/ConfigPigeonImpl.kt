/*
 * Serves Flutter's configuration calls by forwarding them to PrefsManager. Generic keys are read
 * with getValue and a default, then cast to the type the caller asked for, and are written with
 * setValue. The fixed values (device id, version, channel, token, app name, debug and feature
 * flags, timestamp) each come from their own PrefsManager call.
 */
package app.bridge

import flutter.activity.plugin.ActivityTracker
import flutter.bridge.ConfigMessages
import prefs.PrefsManager

class ConfigPigeonImpl : ActivityTracker(), ConfigMessages.ConfigHostApi {
    override fun getString(key: String, defaultValue: String): String {
        // The cast throws ClassCastException if the value stored under key is not a String.
        return PrefsManager.getValue(key, defaultValue) as String
    }

    override fun putString(key: String, value: String) {
        PrefsManager.setValue(key, value)
    }

    override fun getStoredString(): String = PrefsManager.storedString()

    override fun getDeviceId(): String = PrefsManager.deviceId()

    /**
     * Returns an empty string when no activity is attached.
     */
    override fun getPackageName(): String = currentActivity?.packageName ?: ""

    override fun getVersion(): String = PrefsManager.version()

    override fun getChannel(): String = PrefsManager.channel()

    override fun setToken(token: String) {
        PrefsManager.setToken(token)
    }

    override fun getToken(): String = PrefsManager.token()

    override fun isDebug(): Boolean = isDebugMode()

    override fun getAppName(): String = PrefsManager.appName()

    override fun isFeatureEnabled(): Boolean = isFlagEnabled()

    override fun getSavedTimestamp(): Long = getTimestamp()

    override fun getBool(key: String, defaultValue: Boolean): Boolean {
        return getBooleanValue(key, defaultValue)
    }

    override fun putBool(key: String, value: Boolean) {
        setBooleanValue(key, value)
    }

    override fun putDouble(key: String, value: Double) {
        setDoubleValue(key, value)
    }

    override fun getDouble(key: String, defaultValue: Double): Double {
        return getDoubleValue(key, defaultValue)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return getLongValue(key, defaultValue)
    }

    override fun putLong(key: String, value: Long) {
        setLongValue(key, value)
    }

    private fun getTimestamp(): Long = PrefsManager.timestamp()

    private fun isDebugMode(): Boolean = PrefsManager.isDebug()

    private fun isFlagEnabled(): Boolean = PrefsManager.flagEnabled()

    private fun getBooleanValue(key: String, defaultValue: Boolean): Boolean {
        return PrefsManager.getValue(key, defaultValue) as Boolean
    }

    private fun setBooleanValue(key: String, value: Boolean) {
        PrefsManager.setValue(key, value)
    }

    private fun setDoubleValue(key: String, value: Double) {
        PrefsManager.setValue(key, value)
    }

    private fun getDoubleValue(key: String, defaultValue: Double): Double {
        // Going through Number lets any numeric type stored under the key be read. For example, a
        // stored Int 5 reads as 5.0 here and as 5L in getLongValue.
        return (PrefsManager.getValue(key, defaultValue) as Number).toDouble()
    }

    private fun getLongValue(key: String, defaultValue: Long): Long {
        return (PrefsManager.getValue(key, defaultValue) as Number).toLong()
    }

    private fun setLongValue(key: String, value: Long) {
        PrefsManager.setValue(key, value)
    }
}
