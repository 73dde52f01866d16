/*
 * Shows recommendation entries as a horizontal pager with one indicator dot per entry. Each list
 * from the view model refills the adapter, rebuilds the dots and selects page 0. When a page
 * settles, setIndicator highlights its dot, logs a UMeng event and plays that entry's background
 * music on a looping MediaPlayer. The single player in mMediaPlayer is replaced on every page
 * change, paused in onStop, resumed in onStart and released in onDestroy.
 */
package com.dorrerix.metronome.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.core.view.forEachIndexed
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.dorrerix.base.utils.dp
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.entity.RecommendEntity
import com.dorrerix.metronome.ui.utils.SnapPagerScrollListener
import com.dorrerix.metronome.utils.UMengEvent
import com.dorrerix.metronome.viewmodel.RecommendViewModel
import kotlinx.android.synthetic.main.activity_recommend.*
import timber.log.Timber

class RecommendActivity : BaseActivity(R.layout.activity_recommend) {

    internal val viewModel: RecommendViewModel by viewModels()

    /**
     * Lazy, so the view model exists before the adapter's report callback is first used.
     */
    private val adapter: RecommendAdapter by lazy { RecommendAdapter { viewModel.report(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTitle()
        initView()

        viewModel.recommendList.observe(this@RecommendActivity, { recommendList ->
            adapter.setData(recommendList)

            // Clears the old dots first, so a new list never leaves extra dots behind.
            llIndicator.removeAllViews()
            repeat(recommendList.size) {
                val indicatorView = ImageView(this)
                // With a 10dp size and a left margin of the same size, the dots are spaced one
                // dot-width apart.
                val size = 10.dp(this).toInt()
                indicatorView.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    leftMargin = size
                }
                indicatorView.setBackgroundResource(R.drawable.indicator_bg)
                llIndicator.addView(indicatorView)
            }

            // An empty list adds no dots and getOrNull(0) returns null, so no player is created.
            setIndicator(0)
        })
    }

    private fun initView() {
        recyclerview.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // PagerSnapHelper makes the horizontal list stop on one entry at a time.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerview)
        recyclerview.adapter = adapter
        recyclerview.addOnScrollListener(
            SnapPagerScrollListener(
                snapHelper,
                SnapPagerScrollListener.ON_SETTLED,
                false,
                object : SnapPagerScrollListener.OnChangeListener {
                override fun onSnapped(position: Int) {
                    Timber.d("SnapPagerScrollListener $position")
                    setIndicator(position)
                }
            })
        )
    }

    private var mMediaPlayer: MediaPlayer? = null

    /**
     * Selects only the dot at index. An index outside the list clears all dots and keeps the
     * current player.
     */
    private fun setIndicator(index: Int) {
        Timber.d("setIndicator index:$index")

        llIndicator.forEachIndexed { i, view ->
            view.isSelected = i == index
        }
        viewModel.recommendList.value?.getOrNull(index)?.let {
            umengPage(it)
            // The old player is stopped and released before it is replaced, so only one track
            // plays.
            mMediaPlayer?.stop()
            mMediaPlayer?.release()
            mMediaPlayer = MediaPlayer().apply {
                setDataSource(it.appBgMusic)
                isLooping = true
                prepareAsync()
                setOnPreparedListener {
                    // Here it is the prepared MediaPlayer, not the entity, and playback starts
                    // only after the asynchronous prepare finishes.
                    it.start()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        // Set to null so later lifecycle calls skip the released player.
        mMediaPlayer = null
    }

    private fun umengPage(entity: RecommendEntity) {
        entity.umengType?.let {
            UMengEvent("My-AppRecommendPage", mapOf("Type" to it))
        }
    }

    override fun onStart() {
        super.onStart()
        // Resumes the track paused in onStop. The player is null until a page has been selected.
        mMediaPlayer?.start()
    }

    override fun onStop() {
        super.onStop()
        mMediaPlayer?.pause()
    }

}
