package com.dorrerix.metronome

import android.content.Intent
import android.os.Bundle
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.ui.VipActivity

/**
 * The home screen.
 */
class MainActivity : BaseActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guide's last page asks for the membership page on top of home.
        if (intent.getBooleanExtra("show_vip_page", false)) {
            startActivity(Intent(this, VipActivity::class.java))
        }
    }
}
