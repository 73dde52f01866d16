package com.dorrerix.metronome

import android.content.Intent
import android.os.Bundle
import app.metronome.GamePigeon
import app.lorleza.FlutterLorleZaPlugin
import app.metronome.MetronomePigeon
import app.metronome.MigrationApi
import com.dorrerix.metronome.base.BaseActivity
import app.upload.UploadPlugin
import android.view.View
import com.dorrerix.metronome.ui.MineActivity
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.dorrerix.metronome.game.GameListFragment
import com.dorrerix.metronome.metronome.MetronomeFragment
import com.dorrerix.metronome.metronome.viewmodel.MetronomeStatus
import com.dorrerix.metronome.metronome.viewmodel.MetronomeViewModel
import com.dorrerix.metronome.ui.VipActivity
import com.dorrerix.metronome.wiget.MyWidgetProvider
import flutter.activity.plugin.BasePlugin
import flutter.music.score.MusicScorePlugin
import io.flutter.embedding.engine.FlutterEngine
import metronome.ui.BridgeHolder
import metronome.ui.GameLauncher
import metronome.ui.MetronomePlayer
import metronome.ui.ProgressBridgeHolder
import metronome.ui.SettingsFetcher
import org.koin.android.viewmodel.ext.android.getViewModel
import plugin.registration.FlutterSdkPlugin
import wechatlogin.WechatLoginPlugin

/**
 * The home screen. It owns the Flutter engine that the Dart screens talk through, with the
 * app's handlers set up on its messenger, and shows one tab at a time from the tab bar: the
 * metronome first, then the games.
 */
class MainActivity : BaseActivity(R.layout.activity_main) {
    lateinit var engine: FlutterEngine
        private set

    private val metronomePlayer = MetronomePlayer(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val metronomeTab = findViewById<View>(R.id.metronomeTab)!!
        metronomeTab.setOnClickListener { selectTab(it, "metronome") { MetronomeFragment() } }
        findViewById<View>(R.id.gameTab)!!.setOnClickListener { selectTab(it, "game") { GameListFragment() } }
        // The home screen opens on the metronome.
        metronomeTab.callOnClick()
        engine = FlutterEngine(this)
        val messenger = engine.dartExecutor
        MetronomePigeon.MetronomeApi.setUp(messenger, metronomePlayer)
        MigrationApi.setUp(messenger, SettingsFetcher())
        GamePigeon.GameApi.setUp(messenger, GameLauncher(this))
        BridgeHolder.initBridge(messenger)
        ProgressBridgeHolder.init(messenger)
        engine.plugins.add(setOf(BasePlugin(), FlutterSdkPlugin(), MusicScorePlugin(), WechatLoginPlugin(), UploadPlugin(), FlutterLorleZaPlugin()))
        engine.activityControlSurface.attachToActivity(this)
        findViewById<View>(R.id.mineBtn)?.setOnClickListener { startActivity(Intent(this, MineActivity::class.java)) }
        // The guide's last page asks for the membership page on top of home.
        if (intent.getBooleanExtra("show_vip_page", false)) {
            startActivity(Intent(this, VipActivity::class.java))
        }
        if (savedInstanceState == null) playFromWidget(intent)
    }

    /** Home is one instance (singleTask): an open home screen hears the widget's play button here. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        playFromWidget(intent)
    }

    /** The widget's play button opens home with ACTION_CLICK_PLAY: the metronome tab starts playing. */
    private fun playFromWidget(intent: Intent) {
        if (intent.action != MyWidgetProvider.ACTION_CLICK_PLAY) return
        findViewById<View>(R.id.metronomeTab)!!.callOnClick()
        val viewModel = supportFragmentManager.findFragmentByTag("metronome")!!.getViewModel<MetronomeViewModel>()
        if (viewModel.status.value != MetronomeStatus.Playing) viewModel.play()
    }

    /**
     * Shows the fragment of tab, made the first time; the other tabs' fragments stay alive,
     * hidden.
     */
    private fun selectTab(tab: View, tag: String, create: () -> Fragment) {
        findViewById<ViewGroup>(R.id.tabBar)!!.children.forEach { it.isSelected = it == tab }
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            transaction.add(R.id.container, create(), tag)
        } else {
            transaction.show(fragment)
        }
        transaction.commitNow()
    }

    /** The plugins hear the results of what they start and ask for. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        engine.activityControlSurface.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        engine.activityControlSurface.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        engine.destroy()
        super.onDestroy()
    }
}
