/*
 * Shows one game level card. bind fills the card from a GameEntity and keeps that entity, and
 * setSelect switches the card between its selected and unselected look. The card content is sized
 * to 76% of the screen width.
 */
package com.dorrerix.metronome.game.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.dorrerix.metronome.R
import com.dorrerix.metronome.data.entity.GameEntity
import com.dorrerix.metronome.databinding.LevelItemViewBinding
import com.dorrerix.base.utils.conceal
import com.dorrerix.base.utils.getScreenWidth
import com.dorrerix.base.utils.setMargins
import com.dorrerix.base.utils.setWidth
import com.dorrerix.base.utils.visible

class GameLevelView @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = LevelItemViewBinding.inflate(LayoutInflater.from(context), this, true)

    var entity: GameEntity? = null

    init {
        binding.content.setWidth((context.getScreenWidth() * 0.76).toInt())
    }

    fun bind(entity: GameEntity, select: () -> Unit) {
        this.entity = entity
        // Builds "LV." followed by the level number, with only the number drawn 2.75 times larger,
        // and then freezes it as an immutable SpannedString.
        binding.title.text = SpannableStringBuilder().apply {
            append("LV.")
            val span = RelativeSizeSpan(2.75f)
            val start = length
            append(entity.level.toString())
            setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.let {
            SpannedString(it)
        }
        // Cleared first, so binding the same view again does not stack extra stars.
        binding.infoLayout.removeAllViews()
        // Adds one star per totalStars, and the first userCurrentStars are full. For example, 2
        // current of 3 total gives full, full, empty.
        repeat(entity.totalStars) {
            val view = ImageView(context)
            val size = view.resources.getDimension(R.dimen.size_28).toInt()
            view.layoutParams = ConstraintLayout.LayoutParams(size, size)
            if (it < entity.userCurrentStars) {
                view.setBackgroundResource(R.drawable.icon_star_full)
            } else {
                view.setBackgroundResource(R.drawable.icon_star_empty)
            }
            binding.infoLayout.addView(view)
            view.setMargins(right = resources.getDimension(R.dimen.size_8).toInt())
        }
        // The status image follows vipFlag and the badge follows lockFlag.
        binding.statusImage.isVisible = entity.vipFlag
        binding.badgeLayout.isVisible = entity.lockFlag
        binding.selection.setOnClickListener { select() }
    }

    /**
     * A selected card gets the first background, full opacity and a visible divider. An unselected
     * card gets the second background, 0.7 opacity and a concealed divider.
     */
    fun setSelect(select: Boolean) {
        if (select) {
            binding.content.setBackgroundResource(R.drawable.img_level_01)
            binding.levelImage.alpha = 1f
            binding.divider.visible()
        } else {
            binding.content.setBackgroundResource(R.drawable.img_level_02)
            binding.levelImage.alpha = 0.7f
            binding.divider.conceal()
        }
    }
}
