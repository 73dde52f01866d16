/*
 * Checks MainActivity's game tab under Robolectric. Game records are saved to a StubServer through
 * PostNetworkCall. The tab's cards are then read back for names, levels and star rows, and clicked
 * to see which activity starts and what happens to a playing metronome. gameTab() clicks the tab
 * and waits for its four cards, and until() is the shared wait that advances the main looper while
 * background threads answer. start() and tearDown() give every test a fresh server, login and
 * MainActivity, and undo them afterwards.
 */
package com.dorrerix.metronome.game

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.dorrerix.metronome.MainActivity
import com.dorrerix.metronome.R
import com.dorrerix.metronome.ScreenDriver
import com.dorrerix.metronome.storeTouristLogin
import com.dorrerix.metronome.data.entity.GameListEntity
import com.dorrerix.metronome.game.game1.Game1Activity
import com.dorrerix.metronome.game.game1.Game1GuideActivity
import com.dorrerix.metronome.entity.GameEntity
import com.dorrerix.metronome.event.GamePassEvent
import com.dorrerix.metronome.game.view.GameItemView
import com.dorrerix.metronome.game.view.GameLevelView
import com.dorrerix.metronome.game.viewmodel.GameListViewModel
import com.dorrerix.metronome.metronome.MetronomeFragment
import com.dorrerix.metronome.metronome.viewmodel.MetronomeStatus
import com.dorrerix.metronome.metronome.viewmodel.MetronomeViewModel
import com.dorrerix.metronome.ui.VipActivity
import com.dorrerix.network.call.PostNetworkCall
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/**
 * The home screen's game tab, MainActivity's second tab, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class GameTabTest {
    /**
     * JUnit 4 builds a new instance of the class for each test method, so every test gets its own
     * server and driver from these initialisers.
     */
    private val server = StubServer.start(0)
    private val driver = ScreenDriver()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // Set, with the tourist login stored, before MainActivity is launched, so both are in
        // place while it starts.
        System.setProperty("metronome.base_url", server.baseUrl())
        storeTouristLogin()
        main = driver.launch(MainActivity::class.java)
    }

    @After
    fun tearDown() {
        driver.destroyAll()
        server.stop()
        // Koin keeps one global context. Stopping it lets the next test's application start Koin
        // again, which Koin refuses while a context is already running.
        stopKoin()
    }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Each round advances the paused main looper by 50 ms of fake time, then sleeps 10 ms
            // so threads such as the server's can answer. A condition that is never met fails with
            // "timed out" after 15 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Selects the game tab; returns its cards once the list has come. */
    private fun gameTab(): List<GameItemView> {
        main.findViewById<View>(R.id.gameTab)!!.performClick()
        // Looked up by tag after the click. The four cards are awaited because contentLayout fills
        // only once the list has come.
        val list = main.supportFragmentManager.findFragmentByTag("game")!!.requireView().findViewById<LinearLayout>(R.id.contentLayout)
        until { list.childCount == 4 }
        return list.children.map { it as GameItemView }.toList()
    }

    /**
     * Each star is read back as the drawable resource it was made from, through Robolectric's
     * shadow, so lit and unlit stars compare as R.drawable ids.
     */
    private fun GameItemView.stars() = findViewById<LinearLayout>(R.id.starLayout).children
        .map { shadowOf((it as ImageView).drawable).createdFromResId }.toList()

    @Test
    fun theTabListsTheGamesWithLevelAndStarsAndItsVipButtonOpensTheVipPage() {
        // Game 1's first level played for two stars, opening level 2.
        PostNetworkCall("/game/user/record/save", mapOf("gameId" to 1, "gameItemId" to "101", "score" to 80, "stars" to 2,
            "total" to 300, "unlock" to true)).createCall().execute()
        val cards = gameTab()
        assertEquals(listOf("左右手节拍", "双鼓对打", "八分音符", "五线谱视奏"), cards.map { it.findViewById<TextView>(R.id.name).text.toString() })
        assertEquals(listOf("等级：2", "等级：1"), cards.take(2).map { it.findViewById<TextView>(R.id.level).text.toString() })
        // 2 stars earned out of 9 shown: two star drawables, then seven un_star. The second game,
        // never played, shows all nine unlit.
        assertEquals(List(2) { R.drawable.star } + List(7) { R.drawable.un_star }, cards[0].stars())
        assertEquals(List(9) { R.drawable.un_star }, cards[1].stars())
        // The cover comes from the server.
        until { cards[0].findViewById<ImageView>(R.id.bg).drawable != null }

        main.supportFragmentManager.findFragmentByTag("game")!!.requireView().findViewById<View>(R.id.vipBtn)!!.performClick()
        val vip = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VipActivity::class.java.name, vip.component!!.className)
        // getIntExtra falls back to 0, so a missing vip_source extra fails the check against 3.
        assertEquals(3, vip.getIntExtra("vip_source", 0))
    }

    @Test
    fun aCardOpensItsGuideOnceThenItsGameAndStopsThePlayingMetronome() {
        val metronome = main.supportFragmentManager.findFragmentByTag("metronome") as MetronomeFragment
        // ViewModelProvider returns the same instance for the same owner and class, so this is the
        // MetronomeViewModel scoped to that fragment.
        val player = ViewModelProvider(metronome).get(MetronomeViewModel::class.java)
        metronome.requireView().findViewById<View>(R.id.playBtn)!!.performClick()
        assertEquals(MetronomeStatus.Playing, player.status.value)

        val cards = gameTab()
        cards[0].findViewById<View>(R.id.bg)!!.performClick()
        // Checked straight after the click, with no looper idling, so the metronome must stop
        // inside the click itself.
        assertEquals(MetronomeStatus.Stopped, player.status.value)
        driver.settle(300)
        val guide = driver.current as Game1GuideActivity
        assertEquals(1, guide.intent.getParcelableExtra<GameListEntity>("extra_entity")!!.id)
        // The guide's last page hands on to the game, and it is not shown again.
        guide.launchActivity(Game1Activity::class.java)
        driver.settle(300)
        assertTrue(driver.current is Game1Activity)
        cards[0].findViewById<View>(R.id.bg)!!.performClick()
        assertEquals(Game1Activity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun theTabOutlivesItsViewBeingRebuiltAndACardOrLevelDrawnAgainShowsOneStarRow() {
        gameTab()
        // Its view rebuilt (detached and attached again), the tab still hears of a passed level.
        val tab = main.supportFragmentManager.findFragmentByTag("game")!!
        // commitNow runs each transaction at once. Detach destroys the fragment's view while
        // keeping the fragment, and attach builds a new view, so the list must be looked up again
        // through requireView.
        main.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        main.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        val list = tab.requireView().findViewById<LinearLayout>(R.id.contentLayout)
        PostNetworkCall("/game/user/record/save", mapOf("gameId" to 1, "gameItemId" to "101", "score" to 80, "stars" to 2,
            "total" to 300, "unlock" to true)).createCall().execute()
        EventBus.getDefault().post(GamePassEvent())
        // Passes only when the rebuilt view's first card shows exactly two lit stars. A tab that
        // stopped listening when its first view went would never get there.
        until { list.childCount == 4 && (list.getChildAt(0) as GameItemView).stars().count { it == R.drawable.star } == 2 }
        // Drawn again, a card and a level each show one row of stars.
        val card = list.getChildAt(0) as GameItemView
        card.setData(ViewModelProvider(tab).get(GameListViewModel::class.java).gameList.value!![0])
        // Still nine stars, as before; a second row appended on redraw would make 18.
        assertEquals(9, card.stars().size)
        // Bound twice with totalStars 3, the level view must hold 3 children in infoLayout, not 6.
        val level = GameLevelView(main).apply { repeat(2) { bind(GameEntity(totalStars = 3)) {} } }
        assertEquals(3, level.findViewById<LinearLayout>(R.id.infoLayout).childCount)
    }
}
