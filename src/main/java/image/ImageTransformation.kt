/*
 * Contract for suspending bitmap transforms given a Coil BitmapPool and Size, with a cache key.
 */
package image

import android.graphics.Bitmap
import coil.bitmappool.BitmapPool
import coil.size.Size

interface ImageTransformation {
    suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap
    fun cacheKey(): String
}
