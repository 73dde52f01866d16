/*
 * Row view for one game. It inflates its own layout into itself, then setData loads the cover with
 * Coil, shows the name and max level, builds a star strip and makes the cover open a game screen.
 * The row's position picks which activity opens, and the entity id travels as EXTRA_ID for
 * GameBaseActivity to load.
 */
package com.dorrerix.metronome.practice.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.Coil
import coil.request.LoadRequestBuilder
import com.dorrerix.base.utils.setMargins
import com.dorrerix.metronome.R
import com.dorrerix.metronome.entity.GameListEntity
import com.dorrerix.metronome.practice.Game1Activity
import com.dorrerix.metronome.practice.Game2Activity
import com.dorrerix.metronome.practice.GameBaseActivity
import android.content.Intent
import kotlinx.android.synthetic.main.game_item_layout.view.*

/**
 *  游戏条目
 */
class GameItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.game_item_layout, this)
    }

    fun setData(entity: GameListEntity, position: Int) {
        // 背景
        val image = bg
        Coil.imageLoader(image.context)
            .execute(LoadRequestBuilder(image.context).data(entity.coverUrl).target(image).build())
        // 名称
        name.text = entity.name
        // 等级
        level.text = "等级：${entity.userMaxLevel}"
        // 星星
        for (index in 0 until entity.totalStars) {
            val img = ImageView(getContext())
            // The first userCurrentStars slots get filled stars and the rest get empty ones. For
            // example, 3 total stars with 1 current gives filled, empty, empty.
            if (index < entity.userCurrentStars) {
                img.setImageResource(R.drawable.star)
            } else {
                img.setImageResource(R.drawable.un_star)
            }
            starLayout.addView(img)
            img.setMargins(right = resources.getDimension(R.dimen.dp_5).toInt())
        }

        // 点击去游戏页面
        bg.setOnClickListener {
            // Position 0 maps to Game1Activity, and every other position, such as 1 or 5, maps to
            // Game2Activity.
            val intent = when(position) {
                0 -> Intent(getContext(), Game1Activity::class.java)
                else -> Intent(getContext(), Game2Activity::class.java)
            }
            intent.putExtra(GameBaseActivity.EXTRA_ID, entity.id)
            getContext().startActivity(intent)
        }
    }

}
