package statusbar

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

object StatusBarUtils {
    fun getStatusBarHeight(activity: Activity): Int = ImmersionBar.getStatusBarHeight(activity)

    /**
     * Lets the screen draw under a transparent status bar.
     */
    fun setTransparent(activity: Activity) {
        ImmersionBar.with(activity).transparentStatusBar().init()
    }
}
