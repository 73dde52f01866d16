/*
 * Hands out the Moshi instance held by MoshiHolder.
 */
package jsonutil

import app.util.MoshiHolder
import com.squareup.moshi.Moshi

object JsonHelper {
    fun create(): Moshi = MoshiHolder.moshi
}
