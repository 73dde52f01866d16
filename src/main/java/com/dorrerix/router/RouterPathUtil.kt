package com.dorrerix.router

import android.app.Activity

object RouterPathUtil {
    /**
     * The path a screen is known by: the app has no route table, so it is the screen's class name.
     */
    fun getPath(activity: Activity): String = activity.javaClass.name
}
