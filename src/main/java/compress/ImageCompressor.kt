package compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object ImageCompressor {
    /**
     * A JPEG copy of the picture at quality 80, in the cache's "compress" folder; a file that is
     * no picture comes back as it is.
     */
    fun compress(context: Context, file: File): File {
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return file
        val out = File(context.cacheDir, "compress/${file.nameWithoutExtension}.jpg")
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return out
    }
}
