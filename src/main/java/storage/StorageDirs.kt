package storage

import android.content.Context
import java.io.File

/**
 * The app's folders for files it writes.
 */
class StorageDirs(private val context: Context) {
    /** Where edited pictures go: "output" in the app's files, made when missing. */
    fun getOutputDir(): File = File(context.filesDir, "output").apply { mkdirs() }
}
