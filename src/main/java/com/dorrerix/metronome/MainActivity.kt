package com.dorrerix.metronome

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.metronome.MetronomePigeon
import app.metronome.MigrationApi
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.ui.MineActivity
import com.dorrerix.metronome.ui.VipActivity
import io.flutter.embedding.engine.FlutterEngine
import metronome.ui.BridgeHolder
import metronome.ui.MetronomePlayer
import metronome.ui.ProgressBridgeHolder
import metronome.ui.SettingsFetcher

/**
 * The home screen. It owns the Flutter engine that the Dart screens talk through, with the
 * app's handlers set up on its messenger.
 */
class MainActivity : BaseActivity(R.layout.activity_main) {
    lateinit var engine: FlutterEngine
        private set

    private val metronomePlayer = MetronomePlayer(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engine = FlutterEngine(this)
        val messenger = engine.dartExecutor
        MetronomePigeon.MetronomeApi.setUp(messenger, metronomePlayer)
        MigrationApi.setUp(messenger, SettingsFetcher())
        BridgeHolder.initBridge(messenger)
        ProgressBridgeHolder.init(messenger)
        engine.activityControlSurface.attachToActivity(this)
        findViewById<View>(R.id.mineBtn)?.setOnClickListener { startActivity(Intent(this, MineActivity::class.java)) }
        // The guide's last page asks for the membership page on top of home.
        if (intent.getBooleanExtra("show_vip_page", false)) {
            startActivity(Intent(this, VipActivity::class.java))
        }
    }

    override fun onDestroy() {
        engine.destroy()
        super.onDestroy()
    }
}
