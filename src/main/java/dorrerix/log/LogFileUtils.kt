/*
 * Small file helpers: an append-capable output stream opener, and date parsing with a fresh
 * formatter per call.
 */
package dorrerix.log

import androidx.annotation.WorkerThread
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat

@WorkerThread
internal fun File.openOutputStream(append: Boolean): FileOutputStream = FileOutputStream(this, append)

internal fun String.parseDate(pattern: String) = SimpleDateFormat(pattern).parse(this)
