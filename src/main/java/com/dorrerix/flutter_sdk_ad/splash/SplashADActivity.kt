/*
 * Shows a splash ad and leaves when the ad is clicked or skipped. onCreate picks either a layout
 * id set beforehand or the default binding. It then gives the manager its ad container, makes the
 * status bar transparent and starts the manager. Clicks and skips open the URL through UrlRouter
 * and call finish, which reports to AdTracker. The back key is swallowed.
 */
package com.dorrerix.flutter_sdk_ad.splash

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.util.ViewUtils
import com.dorrerix.ad.SplashManager
import com.dorrerix.flutter_sdk_ad.R
import com.dorrerix.flutter_sdk_ad.databinding.ActivitySplashBinding
import router.UrlRouter
import statusbar.StatusBarUtils
import app.adsdk.AdSource
import tracking.AdTracker

class SplashADActivity : AppCompatActivity() {

    companion object {
        /**
         * This value is shared by every instance and must be set before onCreate. Null selects the
         * default binding. A custom layout must contain the views with ids adLayout and bottom.
         */
        private var layoutId: Int? = null

        fun setLayoutId(value: Int?) {
            layoutId = value
        }

    }

    inner class MySplashManager(
        private val activity: AppCompatActivity,
        private val hasPremium: Boolean,
        private val statusBarHeight: Int
    ) : SplashManager(activity, true) {

        override fun isPremium(): Boolean = this.hasPremium

        override fun getStatusBarHeight(): Int = this.statusBarHeight

        override fun onAdClick(url: String) {
            UrlRouter.instance.open(url)
            finish()
        }

        override fun onSkip(url: String) {
            UrlRouter.instance.open(url)
            finish()
        }

        override fun isSkipAdOnStart(): Boolean = false

        override fun success() {
            super.success()
            // bottomView is set only on the custom-layout path, so with the default binding
            // nothing is hidden.
            bottomView?.let { ViewUtils.hide(it) }

            // finish reports again, so a run that succeeds and then ends through a click or skip
            // reports twice.
            AdTracker.instance.report()
        }

        override fun getAdSource(): AdSource? = null

        override fun onPreload() {}
    }

    /**
     * The manager is created lazily on its first use in onCreate, when the activity can already be
     * used as a context for the status bar height.
     */
    private val managerLazy by lazy { MySplashManager(this, true, StatusBarUtils.getStatusBarHeight(this)) }

    /**
     * This is initialized only on the default-layout path. Reading it after a custom layout was
     * used throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivitySplashBinding

    override fun finish() {
        super.finish()
        // A zero transition suppresses the exit animation.
        overridePendingTransition(0, 0)
        // 退出前上报广告
        AdTracker.instance.report()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        layoutId?.let {
            setContentView(it)
            managerLazy.setAdContainer(findViewById(R.id.adLayout))
            bottomView = findViewById(R.id.bottom)
        } ?: let {
            binding = ActivitySplashBinding.inflate(layoutInflater)
            setContentView(binding.root)
            managerLazy.setAdContainer(binding.adLayout)
        }

        StatusBarUtils.setTransparent(this)

        managerLazy.start()
        // Any registration of the manager on this activity's lifecycle is undone right after
        // start, so it gets no later lifecycle events from this activity.
        lifecycle.removeObserver(managerLazy)
    }

    /**
     * Because back is ignored, the screen closes only through the manager's callbacks or another
     * finish call.
     */
    override fun onBackPressed() {
        // 屏蔽返回键，这里不做处理，super.onBackPressed() 不能执行
    }

    private var bottomView: View? = null

}
