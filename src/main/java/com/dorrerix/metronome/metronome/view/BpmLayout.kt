/*
 * Shows up to two saved BPM items stacked in fixed vertical slots. A new item enters from below
 * while the oldest slides up and fades away. configList and the child views are kept parallel, so
 * configList[i] always belongs to getChildAt(i), and every removal goes through removeIndex to
 * keep that pairing. Positions come from a top margin of (itemHeight + margin) * (position + 1).
 * Moves are done with accumulated translationY animations, so the margins never change after an
 * item is added. Additions and deletions are also written to BpmConfigUtil, and a tap reports the
 * item through bpmSelect.
 */
package com.dorrerix.metronome.metronome.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.dorrerix.base.ui.CommonConfirmDialog
import androidx.core.view.children
import com.dorrerix.metronome.R
import com.dorrerix.metronome.entity.BpmConfig
import com.dorrerix.metronome.utils.BpmConfigUtil

class BpmLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    private val configList = mutableListOf<BpmConfig>()

    private val itemHeight by lazy { resources.getDimension(R.dimen.dp_30).toInt() }

    private val margin by lazy { resources.getDimension(R.dimen.dp_10).toInt() }

    /**
     * This is one slot step upward. For example, itemHeight 90px and margin 30px give -120px,
     * which moves an item from position 2 to position 1.
     */
    private val translationYBy by lazy { -(itemHeight + margin).toFloat() }

    private val duration = 250L

    init {
        setData()
    }

    /**
     * The width follows the widest child. The height is fixed to three item heights and two gaps,
     * so position 0 begins one slot down, and position 2 starts below the bottom edge until it is
     * moved up.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var maxWidth = 0
        this.children.forEach {
            if (it.measuredWidth > maxWidth) {
                maxWidth = it.measuredWidth
            }
        }
        setMeasuredDimension(maxWidth, itemHeight * 3 + margin * 2)
    }

    private fun setData() {
        val list = BpmConfigUtil.getConfigs()
        list.forEachIndexed { index, bpmConfig ->
            if (list.size == 1) {
                addItem(1, bpmConfig)
            } else {
                addItem(index, bpmConfig)
            }
        }
    }

    private fun addItem(position: Int, bpmConfig: BpmConfig) {
        configList.add(bpmConfig)
        val child = LayoutInflater.from(context).inflate(R.layout.bpm_item_layout, this, false)
        child.findViewById<TextView>(R.id.bpm_number).text = bpmConfig.bpm.toString()
        child.setOnClickListener {
            bpmSelect(bpmConfig)
        }
        child.setOnLongClickListener {
            CommonConfirmDialog(context, "删除 BPM ${bpmConfig.bpm} 吗?", "删除") {
                BpmConfigUtil.delete(bpmConfig)
                MobclickAgent.onEvent(context, "Delete-BPM")
                // Storage is already updated. This step only animates the views, and the removal
                // happens in the end action so the fade can finish first.
                when (configList.size) {
                    1 -> {
                        getChildAt(0)
                            .animate()
                            .translationYBy(translationYBy)
                            .alpha(0f)
                            .setDuration(duration)
                            .withEndAction {
                                removeIndex(0)
                            }
                    }
                    2 -> {
                        val bpmConfigIndex = configList.indexOf(bpmConfig)
                        // If the lower item is the one deleted, the upper item slides down into
                        // its place and the lower view is dropped at once.
                        if (bpmConfigIndex == 1) {
                            moveIndex(0, true)
                            removeIndex(bpmConfigIndex)
                        } else {
                            getChildAt(0)
                                .animate()
                                .translationYBy(translationYBy)
                                .alpha(0f)
                                .setDuration(duration)
                                .withEndAction {
                                    removeIndex(0)
                                }
                        }
                    }
                }
            }.show()
            return@setOnLongClickListener true
        }
        addView(child)
        val layoutParams = child.layoutParams as LayoutParams
        layoutParams.setMargins(0, (itemHeight + margin) * (position + 1), 0, 0)
        child.layoutParams = layoutParams
    }

    private fun removeIndex(index: Int) {
        removeViewAt(index)
        configList.removeAt(index)
    }

    /**
     * The existing count picks the animation. With 0 items the new one goes into the lower slot.
     * With 1 item, the old one rises and the new one comes up from below. With 2 items, the top
     * one fades out upward while the other two each rise one slot. Re-adding an item that is
     * already in the lower slot only replays its entry and does not save it again.
     */
    fun add(bpmConfig: BpmConfig) {
        when (configList.size) {
            0 -> {
                addItem(1, bpmConfig)
                BpmConfigUtil.add(bpmConfig)
            }
            1 -> {
                if (configList.contains(bpmConfig)) {
                    getChildAt(0)
                        .animate()
                        .translationYBy(translationYBy)
                        .alpha(0f)
                        .setDuration(duration)
                        .withEndAction {
                            removeIndex(0)
                            addItem(1, bpmConfig)
                        }
                } else {
                    addItem(2, bpmConfig)
                    moveIndex(0)
                    moveIndex(1)
                    BpmConfigUtil.add(bpmConfig)
                }
            }
            2 -> {
                // The bpm is already the newest item, so that view drops and fades, then is
                // re-created fresh in the lower slot with no stored change.
                if (configList.indexOf(bpmConfig) == 1) {
                    getChildAt(1)
                        .animate()
                        .translationYBy(-translationYBy)
                        .alpha(0f)
                        .setDuration(duration)
                        .withEndAction {
                            removeIndex(1)
                            addItem(1, bpmConfig)
                        }
                } else {
                    addItem(2, bpmConfig)
                    getChildAt(0)
                        .animate()
                        .translationYBy(translationYBy)
                        .alpha(0f)
                        .setDuration(duration)
                        .withEndAction {
                            removeIndex(0)
                        }
                    moveIndex(1)
                    moveIndex(2)
                    BpmConfigUtil.add(bpmConfig)
                }
            }
        }
    }

    /**
     * translationYBy is relative, so repeated moves add up on the same view. The down flag
     * reverses the step.
     */
    private fun moveIndex(index: Int, down: Boolean = false) {
        getChildAt(index)
            .animate()
            .translationYBy(if (down) -translationYBy else translationYBy)
            .setDuration(duration)
    }

    /**
     * Called with the tapped item's config. It does nothing until a caller assigns it.
     */
    var bpmSelect: (BpmConfig) -> Unit = {}

}
