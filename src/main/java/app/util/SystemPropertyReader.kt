/*
 * Reads an Android system property by name. It first calls the hidden
 * android.os.SystemProperties.get by reflection and caches the Method. After one reflection
 * failure it uses the getprop command for the rest of the process.
 */
package app.util

import android.annotation.SuppressLint

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method

object SystemPropertyReader {

    private var reflectionDisabled = false

    private var propertyMethod: Method? = null

    @SuppressLint("PrivateApi")
    fun getSystemProperty(propName: String, defaultResult: String = ""): String {
        // Once reflectionDisabled is set it is never cleared, so every later call goes straight to
        // getprop.
        if (!reflectionDisabled) {
            try {
                if (propertyMethod == null) {
                    val propertyClass = Class.forName("android.os.SystemProperties")
                    propertyMethod = propertyClass.getMethod("get", String::class.java, String::class.java)
                }
                // A null result from invoke falls back to defaultResult.
                return propertyMethod!!.invoke(null, propName, defaultResult) as String? ?: defaultResult
            } catch (ignored: Exception) {
                reflectionDisabled = true
                propertyMethod = null
            }
        }
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(arrayOf("getprop", propName, defaultResult))
            // Only the first line of getprop's output is returned.
            BufferedReader(InputStreamReader(process.inputStream)).readLine()
        } catch (ignored: IOException) {
            // An exec or read failure returns defaultResult.
            defaultResult
        } finally {
            // Runs on every path, so the getprop process is destroyed whether reading succeeded or
            // not.
            process?.destroy()
        }
    }
}
