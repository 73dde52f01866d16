/*
 * Renders one game card: a cover image loaded through Coil, the name, a level label and a row of
 * totalStars star icons, with the first userCurrentStars of them filled. Tapping the cover picks a
 * screen by entity id and by a stored Boolean for that id, choosing either the guide or the game
 * itself. It then passes the entity as an extra, logs a click event, posts PlayGameEvent and
 * starts the chosen activity.
 */
package com.dorrerix.metronome.game.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import coil.Coil
import coil.request.LoadRequestBuilder
import com.umeng.analytics.MobclickAgent
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.setMargins
import com.dorrerix.metronome.R
import com.dorrerix.metronome.data.entity.GameListEntity
import com.dorrerix.metronome.event.PlayGameEvent
import com.dorrerix.metronome.game.GameBaseActivity
import com.dorrerix.metronome.game.game1.Game1Activity
import com.dorrerix.metronome.game.game1.Game1GuideActivity
import com.dorrerix.metronome.game.game2.Game2Activity
import com.dorrerix.metronome.game.game2.Game2GuideActivity
import com.dorrerix.metronome.game.game3.Game3Activity
import com.dorrerix.metronome.game.game3.Game3GuideActivity
import com.dorrerix.metronome.game.game4.Game4Activity
import com.dorrerix.metronome.game.game4.Game4GuideActivity
import org.greenrobot.eventbus.EventBus

class GameItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.game_item_layout, this)
    }

    fun setData(entity: GameListEntity) {
        findViewById<ImageView>(R.id.bg).apply {
            Coil.imageLoader(context).execute(
                LoadRequestBuilder(context).data(entity.coverUrl).target(this).build()
            )
        }
        findViewById<TextView>(R.id.name).text = entity.name
        findViewById<TextView>(R.id.level).text = "等级：${entity.userMaxLevel}"
        val totalStars = entity.totalStars
        // Clearing first lets setData run again on the same view without doubling the stars.
        findViewById<LinearLayout>(R.id.starLayout).removeAllViews()
        for (i in 0 until totalStars) {
            val imageView = ImageView(context)
            // With totalStars 3 and userCurrentStars 1, the row shows one filled star followed by
            // two empty ones.
            if (i < entity.userCurrentStars) {
                imageView.setImageResource(R.drawable.star)
            } else {
                imageView.setImageResource(R.drawable.un_star)
            }
            findViewById<LinearLayout>(R.id.starLayout).addView(imageView)
            imageView.setMargins(right = resources.getDimension(R.dimen.dp_5).toInt())
        }

        findViewById<ImageView>(R.id.bg).setOnClickListener {
            // The value read under show_game_guide plus the id, with true passed as the second
            // argument, chooses the guide screen when true and the game screen when false.
            BaseValue["show_game_guide${entity.id}", true].let {
                val clazz = when (entity.id) {
                    1 -> if (it) {
                        Game1GuideActivity::class.java
                    } else {
                        Game1Activity::class.java
                    }
                    2 -> if (it) {
                        Game2GuideActivity::class.java
                    } else {
                        Game2Activity::class.java
                    }
                    3 -> if (it) {
                        Game3GuideActivity::class.java
                    } else {
                        Game3Activity::class.java
                    }
                    else -> if (it) {
                        Game4GuideActivity::class.java
                    } else {
                        Game4Activity::class.java
                    }
                }
                val intent = Intent(context, clazz)
                intent.putExtra(GameBaseActivity.EXTRA_ENTITY, entity)
                MobclickAgent.onEvent(context, "pra${entity.id}_click")
                // The event is posted before the activity starts, so subscribers learn of the
                // launch first.
                EventBus.getDefault().post(PlayGameEvent())
                context.startActivity(intent)
            }
        }
    }
}
