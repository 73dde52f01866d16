/*
 * Reads the EXIF rotation of a picture file and, when it is not zero, saves rotated pixels over
 * the same file.
 */
package imageutil

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File

object ImageRotator {
    /**
     * Turns the picture at path upright, in place, as its EXIF orientation says.
     */
    fun rotate(path: String) {
        val degrees = ExifInterface(path).rotationDegrees
        val bitmap = BitmapFactory.decodeFile(path)
        if (degrees == 0 || bitmap == null) return
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // For 90 degrees, a 4000×3000 bitmap comes out 3000×4000.
        val upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // Whatever the source format was, the file is rewritten as JPEG at quality 100.
        File(path).outputStream().use { upright.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }
}
