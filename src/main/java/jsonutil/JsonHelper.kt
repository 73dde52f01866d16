package jsonutil

import app.util2.MoshiHolder
import com.squareup.moshi.Moshi

object JsonHelper {
    fun create(): Moshi = MoshiHolder.moshi
}
