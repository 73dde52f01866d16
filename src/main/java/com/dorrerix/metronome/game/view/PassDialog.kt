/*
 * Shows the result screen after a level is passed and plays its entrance animations. initView
 * averages the note scores into a target, derives a star count from it, and picks the title: an
 * unlock message when the view model allows unlocking, otherwise a random line for that star
 * count. A coroutine then counts the displayed score up while three ValueAnimators scale the stars
 * in, staggered so they finish around the end of the count. The button runs the next callback and
 * closes the dialog. The binding exists only between onCreateView and onDestroyView.
 */
package com.dorrerix.metronome.game.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.dorrerix.metronome.game.toAverage
import com.dorrerix.metronome.game.toStarCount
import app.score.NoteScore
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.R
import com.dorrerix.metronome.databinding.DialogPassBinding
import com.dorrerix.metronome.game.viewmodel.GameViewModel
import kotlinx.coroutines.delay

/**
 * 过关弹窗
 */
class PassDialog(
    val viewModel: GameViewModel, private val scoreList: List<NoteScore>, private val next: () -> Unit
) : DialogFragment() {
    /**
     * The fragment manager re-creates a dialog that was showing with no arguments, after a
     * rotation or a restored process; its scores and callback are gone, so it closes at once.
     */
    constructor() : this(GameViewModel(), emptyList(), {})

    /**
     * Indexed by star position: positions below the star count get the lit drawable and the rest
     * get the unlit one.
     */
    private val starOnIds = arrayOf(R.drawable.ic_star_on1, R.drawable.ic_star_on2, R.drawable.ic_star_on3)
    private val starOffIds = arrayOf(R.drawable.ic_star_off1, R.drawable.ic_star_off2, R.drawable.ic_star_off3)

    /**
     * Keyed by star count; a count with no entry leaves the title text from the layout unchanged.
     */
    private val messages = mapOf(
        1 to arrayOf("要关注节拍哦！", "还需努力哦！", "继续加油哦！"), 2 to arrayOf("棒棒哒！", "表现不错哦！"), 3 to arrayOf("节奏超棒！", "你的技巧太棒了！", "去迎接下一轮挑战吧！")
    )

    private lateinit var starViewArray: Array<ImageView>

    private var _binding: DialogPassBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, or the style is not applied.
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialog)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = DialogPassBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        starViewArray = arrayOf(binding.ic1, binding.ic2, binding.ic3)
        binding.thirdText.setOnClickListener {
            onNextClicked(it)
        }

        val isLastLevel = viewModel.isAtLastLevel()
        binding.thirdText.text = if (isLastLevel) "继续游戏" else "进入下一级"

        // target is the value the counter finishes on and the input for the star count.
        val target = scoreList.toAverage()
        val stars = target.toStarCount()

        // 评语
        if (viewModel.canUnlockNext()) {
            if (isLastLevel) {
                binding.titleText.text = "太棒了！全部解锁！"
            } else {
                binding.titleText.text = "太棒了！解锁LV.${viewModel.getLevel() + 1}"
            }
        } else {
            messages[stars]?.randomOrNull()?.let {
                binding.titleText.text = it
            }
        }

        // Only the text after the uncoloured "X " prefix gets the colour span.
        fun subText(color: Int, text: String): CharSequence {
            val sb = SpannableStringBuilder()
            sb.append("X ")
            val span = ForegroundColorSpan(color)
            val start = sb.length
            sb.append(text)
            sb.setSpan(span, start, sb.length, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE)
            return SpannedString(sb)
        }

        val keyText = subText(Color.parseColor("#EF9F4E"), "按键正确")
        val notesText = subText(Color.parseColor("#EF9F4E"), "节奏准确")

        // countDuration is the time spent on each counting phase, and all is the total time the
        // star stagger is fitted into.
        var countDuration = 1000f
        var all = 1000f
        var score = 0
        val scope = lifecycleScope

        scoreList.forEach {
            score += it.score.totalScore
        }

        // Truncates the mean; an empty list gives 0/0 = NaN, which toInt turns into 0, so the
        // counting loop is skipped.
        val average = (score.toFloat() / scoreList.size).toInt()
        var extra = 0
        // When the raw mean is below target, each phase is shortened to 830 ms and the counter
        // makes up the difference in a second phase.
        if (average < target) {
            countDuration = 830f
            extra = target - average
            all = 830f * 3
        }

        var show = 0

        binding.labelText.text = keyText

        // 先计数到平均分，不足目标分时再补足差值
        scope.launchSafe {
            for (x in 0 until average) {
                // Spreads the count over countDuration; for example, an average of 80 over 1000 ms
                // waits 12 ms per step, because 12.5 is truncated.
                delay((countDuration / average).toLong())
                show++
                binding.firstText.text = show.toString()
                // Clears the "按键正确" label once the first phase reaches the mean.
                if (show == average) {
                    binding.labelText.text = ""
                }
            }
            if (extra > 0) {
                // Pauses for one phase length, then switches the label before counting the
                // remaining points.
                delay(countDuration.toLong())
                binding.labelText.text = notesText
                for (x in 0 until extra) {
                    delay((countDuration / extra).toLong())
                    show++
                    binding.firstText.text = show.toString()
                    // The counter ends on target because average + extra = target.
                    if (show == target) {
                        binding.labelText.text = ""
                    }
                }
            }
        }


        val duration = 500L
        // Gap between star start times; with all = 1000, d = 250, so the stars start at 0, 250 and
        // 500 ms; with all = 2490, d = 995.
        val d = (all - duration) / 2

        for (i in starViewArray.indices) {
            val iv = starViewArray[i]
            val id = if (i < stars) starOnIds[i] else starOffIds[i]
            iv.setImageResource(id)
            // Overshoots to 1.2 and then settles at 1.0 for a pop effect.
            val animator = ValueAnimator.ofFloat(0.0f, 1.2f, 1.0f)
            animator.addUpdateListener {
                iv.scaleX = it.animatedValue as Float
                iv.scaleY = it.animatedValue as Float
            }
            animator.startDelay = (i * d).toLong()
            animator.interpolator = AccelerateInterpolator()
            animator.duration = duration
            animator.start()
        }
    }


    private fun onNextClicked(view: View) {
        // The callback runs before dismiss, so it fires while the dialog is still attached.
        next()
        dismiss()
    }
}
