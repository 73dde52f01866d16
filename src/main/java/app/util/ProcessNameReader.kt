/*
 * Finds the name of the current process and compares it with the package name to tell whether code
 * runs in the app's main process. The name is read from /proc/<pid>/cmdline, except that
 * isMainProcess uses Application.getProcessName on API 28 and above.
 */
package app.util

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object ProcessNameReader {
    
    fun readProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        // Any failure yields null, which never equals a package name in the comparisons below.
        return null
    }
    
    fun getCurrentProcessName(): String? = readProcessName(Process.myPid())
    
    fun isCurrentProcess(context: Context): Boolean = getCurrentProcessName() == context.packageName

    /** Whether this is the app's main process, the one named after its package. */
    fun isMainProcess(application: Application): Boolean =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else getCurrentProcessName()) == application.packageName
}
