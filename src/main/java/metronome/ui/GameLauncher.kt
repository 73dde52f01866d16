/*
 * Turns a game record sent from Flutter into a GameListEntity and opens the matching native game
 * screen. jumpToGamePage is the channel entry point and hands off to startGame. startGame picks
 * either a guide activity or the game activity from a stored per-id flag. It attaches the entity
 * and the VIP flag as extras, logs an analytics event, posts a PlayGameEvent and then starts the
 * activity from the owning MainActivity. Ids other than 1 to 4 open Game1Activity.
 */
package metronome.ui

import android.content.Intent
import app.metronome.GamePigeon
import app.score.GameMode
import com.dorrerix.metronome.utils.UMengEvent
import com.dorrerix.metronome.MainActivity
import com.dorrerix.metronome.data.entity.GameListEntity
import com.dorrerix.metronome.game.game1.Game1Activity
import com.dorrerix.metronome.game.game1.Game1GuideActivity
import com.dorrerix.metronome.game.game2.Game2Activity
import com.dorrerix.metronome.game.game2.Game2GuideActivity
import com.dorrerix.metronome.game.game3.Game3Activity
import com.dorrerix.metronome.game.game3.Game3GuideActivity
import com.dorrerix.metronome.game.game4.Game4Activity
import com.dorrerix.metronome.game.game4.Game4GuideActivity
import com.dorrerix.metronome.event.PlayGameEvent
import org.greenrobot.eventbus.EventBus
import prefs.PrefsManager

class GameLauncher(
    private val activity: MainActivity
) : GamePigeon.GameApi {

    /* ---------------- 游戏入口 ---------------- */

    override fun jumpToGamePage(
        game: app.metronome.GamePigeon.GameRecord,
        isVip: Boolean
    ) {
        startGame(game, isVip)
    }

    fun startGame(argRecord: app.metronome.GamePigeon.GameRecord, isVip: Boolean
    ) {
        // Conversion runs first, so a record whose type index has no GameMode constant throws
        // here, and nothing is logged or started.
        val entity = toGameEntity(argRecord)
        val context = activity

        val defaultClass = Game1Activity::class.java  // 兜底
        val targetClass = when (entity.id) {
            // Id 1 is the only case without its own non-guide branch, so once the guide flag is
            // false it opens defaultClass, which is Game1Activity.
            1 -> {
                // The key is built from the id, so game 3 reads show_game_guide3 with true as the
                // default. A game therefore opens its guide until that key is stored as false.
                val needGuide = PrefsManager.get("show_game_guide${entity.id}", true)
                if (needGuide) {
                    Game1GuideActivity::class.java
                } else defaultClass
            }
            2 -> {
                val needGuide = PrefsManager.get("show_game_guide${entity.id}", true)
                if (needGuide) {
                    Game2GuideActivity::class.java
                } else {
                    Game2Activity::class.java
                }
            }
            3 -> {
                val needGuide = PrefsManager.get("show_game_guide${entity.id}", true)
                when {
                    needGuide -> {
                        Game3GuideActivity::class.java
                    }
                    else -> {
                        Game3Activity::class.java
                    }
                }
            }
            4 -> {
                val needGuide = PrefsManager.get("show_game_guide${entity.id}", true)
                when {
                    needGuide -> {
                        Game4GuideActivity::class.java
                    }
                    else -> {
                        Game4Activity::class.java
                    }
                }
            }
            else -> {
                defaultClass
            }
        }
        val intent = Intent(context, targetClass)
        intent.putExtra("extra_entity", entity)
        intent.putExtra("isVip", isVip)
        // The event name also embeds the id, so game 2 logs pra2_click.
        context.UMengEvent("pra${entity.id}_click")
        EventBus.getDefault().post(PlayGameEvent())
        context.startActivity(intent)
    }

    /**
     * The Long fields are narrowed with toInt. type is used as an ordinal into GameMode.values(),
     * so a type of 1 maps to the second declared constant.
     */
    fun toGameEntity(record: GamePigeon.GameRecord)= GameListEntity(
        coverUrl = record.coverUrl,
        userMaxLevel = record.userMaxLevel.toInt(),
        totalStars = record.totalStars.toInt(),
        userCurrentStars = record.userCurrentStars.toInt(),
        name = record.name,
        id = record.id.toInt(),
        type = GameMode.values()[record.type.toInt()],
        url = record.url,
        image = record.image
    )
}
