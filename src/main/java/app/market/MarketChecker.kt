package app.market

import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Debug
import app.util.SystemPropertyReader
import com.dorrerix.metronome.MetronomeApplication
import logging.AppLogger
import java.io.File

/**
 * Checks of the environment the app runs in, as the app stores ask of it.
 */
object MarketChecker {
    private val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")

    fun isRooted(): Boolean = Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }

    fun isEmulator(): Boolean = SystemPropertyReader.getSystemProperty("ro.kernel.qemu") == "1" ||
        Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")

    fun isDebuggerAttached(): Boolean = Debug.isDebuggerConnected()

    /** An Xposed or Frida hook loaded into this process. */
    fun isHookDetected(): Boolean = File("/proc/self/maps").takeIf { it.canRead() }?.useLines { lines ->
        lines.any { it.contains("frida", true) || it.contains("XposedBridge", true) }
    } ?: false

    fun isVpnActive(): Boolean {
        val manager = MetronomeApplication.instance.getSystemService(ConnectivityManager::class.java) ?: return false
        val network = manager.activeNetwork ?: return false
        return manager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    }

    /** A store build is never debuggable; a debuggable one was rebuilt. */
    fun isTampered(): Boolean = MetronomeApplication.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** Runs every check and logs what it found; true when none found anything. */
    fun checkAndroid(): Boolean {
        val found = mapOf(
            "rooted" to isRooted(), "emulator" to isEmulator(), "debugger" to isDebuggerAttached(),
            "hook" to isHookDetected(), "vpn" to isVpnActive(), "tampered" to isTampered()
        ).filterValues { it }.keys
        AppLogger.log("MarketChecker found: $found")
        return found.isEmpty()
    }
}
