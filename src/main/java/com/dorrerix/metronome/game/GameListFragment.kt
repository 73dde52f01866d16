/*
 * Shows the game list. The view model fetches the entries, and each time its LiveData emits, the
 * content layout is rebuilt with one GameItemView per entry. The VIP button opens VipActivity with
 * the extra vip_source set to 3. Any GamePassEvent that arrives between onActivityCreated and
 * onDestroyView starts a new fetch, and the result comes back through the same observer.
 */
package com.dorrerix.metronome.game

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.dorrerix.metronome.R
import com.dorrerix.metronome.data.entity.GameListEntity
import com.dorrerix.metronome.event.GamePassEvent
import com.dorrerix.metronome.game.view.GameItemView
import com.dorrerix.metronome.game.viewmodel.GameListViewModel
import com.dorrerix.metronome.ui.VipActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameListFragment : Fragment(R.layout.fragment_game_list) {
    private val viewModel by viewModels<GameListViewModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events are only delivered while
        // this fragment's view exists.
        EventBus.getDefault().register(this)
        initView()
        initObserver()
    }

    private fun initObserver() {
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so
        // requireView here only runs while the view exists. Clearing the layout first makes a
        // refetch replace the rows instead of appending to them.
        viewModel.gameList.observe(viewLifecycleOwner, Observer<List<GameListEntity>> { list ->
            requireView().findViewById<LinearLayout>(R.id.contentLayout).removeAllViews()
            list.forEach {
                GameItemView(requireContext()).apply {
                    // Each row is added to the layout before setData fills it.
                    requireView().findViewById<LinearLayout>(R.id.contentLayout).addView(this)
                    setData(it)
                }
            }
        })
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.vipBtn)
            .setOnClickListener {
                val intent = Intent(requireContext(), VipActivity::class.java)
                intent.putExtra("vip_source", 3)
                requireContext().startActivity(intent)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery runs the handler on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GamePassEvent) {
        viewModel.getData()
    }
}
