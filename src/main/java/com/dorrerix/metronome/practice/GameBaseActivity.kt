/*
 * Hosts a game screen whose layout comes from the subclass and must contain titleLayout, backBtn
 * and levelTitle. onCreate pads the title below the status bar, makes back finish the screen,
 * observes the view model's level into the title, then asks the view model to load data for the
 * intent's game id.
 */
package com.dorrerix.metronome.practice

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.dorrerix.metronome.R
import com.dorrerix.metronome.practice.viewmodel.GameViewModel

open class GameBaseActivity (contentLayoutId: Int) : AppCompatActivity(contentLayoutId) {
    // 参数
    companion object {
        val EXTRA_ID = "extra_id"
    }

    /**
     * Falls back to 1 when the launching intent carries no extra_id.
     */
    private val gameId by lazy { intent.getIntExtra(EXTRA_ID, 1) }
    private val viewModel : GameViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .titleBarMarginTop(R.id.titleLayout)
            .init()
        initView()
        initObserver()

        viewModel.getData(gameId)
    }

    open fun initView() {
        initClick()
    }

    open fun initClick() {
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }
    }

    open fun initObserver() {
        viewModel.level.observe(this){
            // 等级名称
            findViewById<TextView>(R.id.levelTitle).text = "等级$it"
        }
    }

}
