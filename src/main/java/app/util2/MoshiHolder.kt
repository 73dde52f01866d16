package app.util2

import com.squareup.moshi.Moshi

/**
 * One Moshi for the app; it finds each entity's generated XxxJsonAdapter by name.
 */
object MoshiHolder {
    val moshi: Moshi = Moshi.Builder().build()
}
