/*
 * Practice screen that builds one GameItemView per entry of the view model's game list and sends
 * the VIP button to VipActivity. Setup runs in onActivityCreated, after the fragment's view and
 * its synthetic references exist.
 */
package com.dorrerix.metronome.practice

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dorrerix.metronome.R
import com.dorrerix.metronome.practice.view.GameItemView
import com.dorrerix.metronome.practice.viewmodel.PracticeViewModel
import com.dorrerix.metronome.ui.VipActivity
import kotlinx.android.synthetic.main.fragment_practice.*

/**
 *  练习页面
 */
class PracticeFragment : Fragment(R.layout.fragment_practice) {

    private val viewModel: PracticeViewModel by viewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initObserver()
    }

    private fun initObserver() {
        viewModel.gameList.observe(viewLifecycleOwner) {
            // Clears earlier rows so each new list emission rebuilds the column instead of
            // appending to it.
            contentLayout.removeAllViews()
            it.forEachIndexed { index, data ->
                val item = GameItemView(requireContext())
                contentLayout.addView(item)
                // The index is passed on so the first row opens Game1Activity and every later row
                // opens Game2Activity.
                item.setData(data, index)
            }
        }
    }

    private fun initView() {
        // 点击VIP
        vipBtn.setOnClickListener {
            // 去開通VIP
            requireContext().startActivity(Intent(requireContext(), VipActivity::class.java))
        }
    }

}
