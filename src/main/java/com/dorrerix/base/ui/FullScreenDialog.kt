/*
 * A base dialog whose window fills the whole screen, with no decor padding and a status bar
 * painted in statusBarColor. Subclasses must set statusBarColor before onCreate runs, because it
 * is read only there. The default 0 is a fully transparent colour.
 */
package com.dorrerix.base.ui

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog

open class FullScreenDialog protected constructor(context: Context) : AppCompatDialog(context) {
    @JvmField
    var statusBarColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, the decor view's default padding leaves a margin around the content.
        window!!.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes = layoutParams
        // This flag is needed for the status bar colour set on the next line to be drawn.
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window!!.statusBarColor = statusBarColor
    }
}
