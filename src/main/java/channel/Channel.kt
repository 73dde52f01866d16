package channel

import android.content.Context

/**
 * The store channel this build is made for. It is built for the app's own channel, none of the
 * partner stores'.
 */
fun getChannel(context: Context): String = "normal"
