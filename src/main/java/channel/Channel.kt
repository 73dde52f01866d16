package channel

import android.content.Context

/**
 * The store channel this build is made for: the app's own, none of the partner stores'. It is
 * fixed in the build, not read from a stored setting, since the partner channels open the
 * members-only game levels.
 */
fun getChannel(context: Context): String = "normal"
