/*
 * Plays the four games under Robolectric in the ways the home screen opens them: a Pigeon
 * jumpToGamePage call sent on MainActivity's engine, or a game-tab card. The games talk to a
 * StubServer, whose saved records and practice time are read back through GetNetworkCall and
 * PostNetworkCall. The last test instead serves its own HttpServer to a bare GameViewModel.
 * openGame returns ScreenDriver's current activity after the call, and until advances the main
 * looper while background threads answer. A guide is skipped by saving its show_game_guide flag as
 * false through BaseValue before the game is opened.
 */
package com.dorrerix.metronome.game

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.score.NoteScore
import app.score.Score
import app.metronome.GamePigeon
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.DartSide
import com.dorrerix.metronome.MainActivity
import com.dorrerix.metronome.R
import com.dorrerix.metronome.ScreenDriver
import com.dorrerix.metronome.storeTouristLogin
import com.dorrerix.metronome.data.entity.GameListEntity
import com.dorrerix.metronome.entity.GameEntity
import com.dorrerix.metronome.game.game1.Game1Activity
import com.dorrerix.metronome.game.game2.Game2Activity
import com.dorrerix.metronome.game.game2.Game2GuideActivity
import com.dorrerix.metronome.game.game3.Game3Activity
import com.dorrerix.metronome.game.game4.Game4Activity
import com.dorrerix.metronome.game.view.ConfirmDialog
import com.dorrerix.metronome.game.view.GameLevelView
import com.dorrerix.metronome.game.view.PassDialog
import com.dorrerix.metronome.game.viewmodel.GameViewModel
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.PostNetworkCall
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executors

/**
 * The games as the home screen opens them (from the game tab's cards, or as Dart asks through
 * GamePigeon.GameApi on MainActivity's engine), against the stand-in server: guides, levels,
 * playing, saving, the gates and practice time.
 */
@RunWith(RobolectricTestRunner::class)
class GamesTest {
    private val server = StubServer.start(0)
    private val driver = ScreenDriver()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        System.setProperty("metronome.base_url", server.baseUrl())
        storeTouristLogin()
        main = driver.launch(MainActivity::class.java)
    }

    @After
    fun tearDown() {
        driver.destroyAll()
        server.stop()
        stopKoin()
    }

    /** Dart's jumpToGamePage for the game id; returns the screen it opens. */
    private fun openGame(id: Long, isVip: Boolean = false): Activity {
        // Only the id and name vary. A user max level of 1, 9 total stars and 0 current stars are
        // fixed for every game opened this way.
        val record = GamePigeon.GameRecord.Builder().setCoverUrl("").setUserMaxLevel(1).setTotalStars(9)
            .setUserCurrentStars(0).setName("game $id").setId(id).setType(1).setUrl("").setImage("").build()
        // DartSide plays the Dart side on MainActivity's engine. It sends jumpToGamePage with the
        // record and the isVip flag, encoded with GameApi's codec.
        val reply = DartSide(main.engine.dartExecutor).call("GameApi", "jumpToGamePage", listOf(record, isVip), GamePigeon.GameApi.getCodec())
        // A void Pigeon method replies with a one-element list holding null. An error would come
        // back as a list of its code, message and details.
        assertEquals(listOf(null), reply)
        driver.settle(300)
        return driver.current
    }

    /** Runs the main looper while the server answers, until done holds. */
    private fun until(done: () -> Boolean) {
        // 15 s of wall time bounds the wait. Each round moves looper time by 50 ms and gives other
        // threads 10 ms of real time.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * A GET with no parameters. body!! fails if the response had no body, and JSONObject throws on
     * a body that is not JSON.
     */
    private fun get(path: String) = JSONObject(GetNetworkCall(path, mapOf()).createCall().execute().body!!.string())

    private fun levels(game: GameBaseActivity) = game.binding.levelContent.children.map { it as GameLevelView }.toList()

    private fun Activity.guideView(id: Int): View = (this as GameGuideBaseActivity).binding.guideLayout.findViewById(id)!!

    @Test
    fun eachGuideRunsOnceAndHandsOnToItsGame() {
        // mapOf keeps insertion order, so the guides run for ids 1 to 4 in turn, all opened from
        // the same MainActivity.
        val guides = mapOf<Long, (Activity) -> Unit>(
            1L to { guide ->
                driver.click(R.id.actionButton)
                // The taps wait until the guide hides groupInstrument2. Each tap is then followed
                // by 300 ms of looper time, so its response plays out before the next tap.
                until { guide.guideView(R.id.groupInstrument2).visibility == View.GONE }
                listOf(R.id.instrument1, R.id.instrument2, R.id.instrument1, R.id.instrument2).forEach {
                    guide.guideView(it).performClick()
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
                }
                guide.guideView(R.id.actionButton).performClick()
            },
            2L to { guide ->
                driver.click(R.id.button)
                until { guide.guideView(R.id.groupInstrument2).visibility == View.GONE }
                listOf(R.id.instrument1, R.id.instrument2, R.id.instrument1, R.id.instrument2).forEach {
                    guide.guideView(it).performClick()
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
                }
                guide.guideView(R.id.button).performClick()
            },
            3L to { guide ->
                driver.click(R.id.startButton)
                // The guide counts eight beats of its own clock before the player's turn.
                until { (guide as GameGuideBaseActivity).binding.guideLayout.findViewById<View>(R.id.lottieLeft) != null }
                listOf(R.id.instrument1, R.id.instrument2, R.id.instrument1, R.id.instrument2).forEach { guide.guideView(it).performClick() }
                guide.guideView(R.id.button).performClick()
            },
            4L to { guide ->
                // Its instruction shows below the title bar.
                assertTrue(guide.guideView(R.id.textView).top >= (guide as GameGuideBaseActivity).binding.titleLayout.bottom)
                driver.click(R.id.guideStartBtn)
                // Four beats are counted, then the cursor moves to the first note.
                until { guide.guideView(R.id.guideTips).visibility == View.VISIBLE }
                listOf(R.id.guideInstrument1, R.id.guideInstrument2, R.id.guideInstrument1, R.id.guideInstrument2).forEach {
                    guide.guideView(it).performClick()
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                }
                // The same start button, pressed once to begin, must carry this label when the
                // taps are done; pressing it again leaves the guide.
                assertEquals("去挑战", (guide.guideView(R.id.guideStartBtn) as TextView).text.toString())
                guide.guideView(R.id.guideStartBtn).performClick()
            })
        val games = listOf(Game1Activity::class.java, Game2Activity::class.java, Game3Activity::class.java, Game4Activity::class.java)
        guides.forEach { (id, play) ->
            val guide = openGame(id)
            assertTrue(guide is GameGuideBaseActivity)
            play(guide)
            driver.settle(300)
            // Ids start at 1 and the list at 0: id 3, for example, expects games[2],
            // Game3Activity.
            assertEquals(games[id.toInt() - 1], driver.current.javaClass)
            assertTrue(guide.isFinishing)
            // Once run, the guide must have stored false under show_game_guide followed by the
            // game id. This is the same flag that theLauncherOpensTheGuideUntilItHasRunThenTheGame
            // saves by hand.
            assertEquals(false, BaseValue["show_game_guide$id", true])
        }
    }

    @Test
    fun theLauncherOpensTheGuideUntilItHasRunThenTheGame() {
        // The guide comes first, since show_game_guide2 has not been saved as false in this test.
        // The entity it holds is built from openGame's record, hence the name "game 2".
        val guide = openGame(2, isVip = true) as Game2GuideActivity
        assertEquals(2, guide.entity!!.id)
        assertEquals("game 2", guide.entity!!.name)
        BaseValue.save("show_game_guide2", false)
        val game = openGame(2, isVip = true)
        assertTrue(game is Game2Activity)
        // getBooleanExtra falls back to false, so only an isVip extra set to true passes. The true
        // here is the isVip argument sent with jumpToGamePage.
        assertTrue(game.intent.getBooleanExtra("isVip", false))
        assertEquals(2, game.intent.getParcelableExtra<GameListEntity>("extra_entity")!!.id)
    }

    @Test
    fun aLevelPlayedRightIsScoredSavedAndUnlocksTheNext() {
        BaseValue.save("show_game_guide1", false)
        // Opened from its card in the game tab.
        main.findViewById<View>(R.id.gameTab)!!.performClick()
        val list = main.supportFragmentManager.findFragmentByTag("game")!!.requireView().findViewById<LinearLayout>(R.id.contentLayout)
        until { list.childCount == 4 }
        list.getChildAt(0).findViewById<View>(R.id.bg)!!.performClick()
        driver.settle(300)
        val game = driver.current as Game1Activity
        until { levels(game).size == 3 }
        // Only the first of the three levels is open on a fresh record.
        assertEquals(listOf(false, true, true), levels(game).map { it.entity!!.lockFlag })
        levels(game)[0].findViewById<View>(R.id.selection).performClick()
        // Three sections in a row, each listened to, then tapped back right.
        repeat(3) {
            // Each round waits for resultPending, then answers every note of currentSection in
            // order: pitch 60 on instrument1, any other pitch on instrument2.
            until { game.resultPending }
            game.currentSection!!.noteList.forEach {
                game.findViewById<View>(if (it.note == 60) R.id.instrument1 else R.id.instrument2)!!.performClick()
            }
        }
        until { game.supportFragmentManager.fragments.any { it is PassDialog } }
        val pass = game.supportFragmentManager.fragments.filterIsInstance<PassDialog>().single().requireView()
        assertEquals("太棒了！解锁LV.2", pass.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(listOf(R.drawable.ic_star_on1, R.drawable.ic_star_on2, R.drawable.ic_star_on3),
            listOf(R.id.star1, R.id.star2, R.id.star3).map { shadowOf(pass.findViewById<ImageView>(it).drawable).createdFromResId })
        // Waited for rather than read at once, so the score may reach 100 after the dialog first
        // shows.
        until { pass.findViewById<TextView>(R.id.firstText).text.toString() == "100" }
        // The record reached the server; the levels come back with the stars and level 2 open.
        until { levels(game)[1].entity!!.lockFlag == false }
        // Three sections played right gave the first level 3 stars, the same 3 that the card below
        // must show out of 9.
        assertEquals(3, levels(game)[0].entity!!.userCurrentStars)
        // So does the game's card, with the new stars and level.
        val card = list.getChildAt(0)
        until { card.findViewById<TextView>(R.id.level).text.toString() == "等级：2" }
        assertEquals(List(3) { R.drawable.star } + List(6) { R.drawable.un_star },
            card.findViewById<LinearLayout>(R.id.starLayout).children.map { shadowOf((it as ImageView).drawable).createdFromResId }.toList())
        // Next goes on to level 2.
        pass.findViewById<View>(R.id.thirdText).performClick()
        until { game.currentSection?.id == "102-1" }
    }

    @Test
    fun aLockedLevelSaysSoAndAMembersLevelAsksDartForTheVipPage() {
        BaseValue.save("show_game_guide1", false)
        var game = openGame(1) as GameBaseActivity
        until { levels(game).size == 3 }
        levels(game)[1].findViewById<View>(R.id.selection).performClick()
        // Tapping a locked level shows ConfirmDialog with this message and starts nothing, so
        // currentSection stays null.
        assertEquals("请先完成前面关卡", (ShadowDialog.getLatestDialog() as ConfirmDialog).binding.tvContent.text.toString())
        assertNull(game.currentSection)

        // Levels 1 and 2 passed, as saving them does; level 3 is for members only.
        listOf("101", "102").forEach {
            // Saved on the server between the two openings, so the second game is expected to load
            // its levels with 1 and 2 passed and 3 open.
            PostNetworkCall("/game/user/record/save", mapOf("gameId" to 1, "gameItemId" to it, "score" to 90, "stars" to 3,
                "total" to 300, "unlock" to true)).createCall().execute()
        }
        val dart = mutableListOf<String>()
        // Handlers on the two Pigeon channels record which GameFlutterApi calls reach Dart, and
        // reply null so each call completes.
        listOf("openVipPage", "notifyGameClosed").forEach { method ->
            main.engine.dartExecutor.setMessageHandler("dev.flutter.pigeon.metronome.GameFlutterApi.$method") { _, reply ->
                dart += method
                reply.reply(null)
            }
        }
        game = openGame(1) as GameBaseActivity
        until { levels(game).size == 3 && !levels(game)[2].entity!!.lockFlag }
        levels(game)[2].findViewById<View>(R.id.selection).performClick()
        until { game.isFinishing }
        // An exact list: by the time the game finishes, openVipPage must have gone once and
        // notifyGameClosed not at all.
        assertEquals(listOf("openVipPage"), dart)
    }

    @Test
    fun practiceTimeIsReportedWhenThePlayerLeaves() {
        BaseValue.save("show_game_guide3", false)
        val game = openGame(3) as GameBaseActivity
        until { levels(game).size == 3 }
        levels(game)[0].findViewById<View>(R.id.selection).performClick()
        until { game.currentSection != null }
        // The game starts a second after its notes are in; the practice timer counts from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // The 1500 ms of looper time passes the one-second start, and this 200 ms sleep adds wall
        // time as well, so some practice time has gone by on either clock.
        Thread.sleep(200)
        game.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).binding.confirmBtn.performClick()
        assertTrue(game.isFinishing)
        // The duration is read back from StubServer. The report may arrive after the activity
        // finishes, so it is polled.
        until { get("/practice/duration/widget").getInt("data") > 0 }
    }

    @Test
    fun theBackgroundHoldsASectionsResultAndAClosedOrRebuiltGameLetsGo() {
        BaseValue.save("show_game_guide1", false)
        // The app in the foreground, as the process lifecycle tells it (nothing starts it under Robolectric).
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        var game = openGame(1) as GameBaseActivity
        // Counted with this game open. After recreation the count must be the same, so an observer
        // left behind by the old game would show as one more.
        val listeners = process.observerCount
        until { levels(game).size == 3 }
        levels(game)[0].findViewById<View>(R.id.selection).performClick()
        until { game.resultPending }
        game.currentSection!!.noteList.forEach {
            game.findViewById<View>(if (it.note == 60) R.id.instrument1 else R.id.instrument2)!!.performClick()
        }
        // Sent to the background in the pause after a result, the game holds; back, it plays that section again.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // 3000 ms of looper time in the background; the section must not move past 101-1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals("101-1", game.currentSection!!.id)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        until { game.resultPending }
        // After ON_START the same section comes round again, waiting for taps.
        assertEquals("101-1", game.currentSection!!.id)
        // Rebuilt while a pass dialog shows, the game drops the dialog, whose scores are gone, and
        // the old game stops listening.
        PassDialog(GameViewModel(), listOf(NoteScore("101-1", Score(90))), {}).show(game.supportFragmentManager, "pass")
        shadowOf(Looper.getMainLooper()).idle()
        game = driver.recreate() as GameBaseActivity
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(game.supportFragmentManager.findFragmentByTag("pass"))
        assertEquals(listeners, process.observerCount)
    }

    @Test
    fun aLevelTakesItsSectionsFirstFourBeatsFromTheLastPickAndAFailedMidiLeavesItUnplayed() {
        // A server whose level 1 has a section whose MIDI file is missing, level 2 one that is no MIDI;
        // c's section has quarter notes on beats 0 to 4, and d's answer comes late.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${http.address.port}"
        val answers = mapOf(
            "/game/item/list/1" to """{"code":0,"data":{"gameItemList":[]}}""",
            "/game/item/detail/a" to """{"code":0,"data":{"gameSectionList":[{"id":"a1","midUrl":"$base/gone.mid"}]}}""",
            "/game/item/detail/b" to """{"code":0,"data":{"gameSectionList":[{"id":"b1","midUrl":"$base/game/item/list/1"}]}}""",
            "/game/item/detail/c" to """{"code":0,"data":{"gameSectionList":[{"id":"c1","midUrl":"$base/five.mid"}]}}""",
            "/game/item/detail/d" to """{"code":0,"data":{"gameSectionList":[{"id":"d1","midUrl":"$base/five.mid"}]}}""")
        // One track at 480 ticks a beat: each note on at once, off 480 ticks later.
        val track = (0..4).flatMap { listOf(0, 0x90, 60, 100, 0x83, 0x60, 0x80, 60, 64) } + listOf(0, 0xFF, 0x2F, 0)
        // The MTrk length is given in four bytes with only the last one set to track.size. That is
        // enough while the track stays under 256 bytes, and it has 5 × 9 + 4 = 49.
        val midi = ("MThd".map { it.code } + listOf(0, 0, 0, 6, 0, 0, 0, 1, 0x01, 0xE0) + "MTrk".map { it.code } +
            listOf(0, 0, 0, track.size) + track).map { it.toByte() }.toByteArray()
        http.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // Only paths ending in /d are delayed, by 1000 ms of real time.
            if (path.endsWith("/d")) Thread.sleep(1000)
            // The lookup is by request path, so any other path, such as gone.mid, gets a 404 with
            // no body.
            val body = if (path == "/five.mid") midi else answers[path]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        // A cached pool serves requests on separate threads, so d's sleeping handler does not hold
        // up c's requests.
        http.executor = Executors.newCachedThreadPool()
        http.start()
        // Moves the base URL property from StubServer's address to this server's.
        System.setProperty("metronome.base_url", base)
        val model = GameViewModel()
        model.enterGame(GameListEntity(id = 1))
        // A missing file (a) and a file that is JSON rather than MIDI (b) must each end loading
        // with sections still null.
        listOf("a", "b").forEach {
            model.selectLevel(GameEntity(itemId = it, level = 1))
            until { model.loading.value == false }
            assertNull(model.sections.value)
        }
        model.selectLevel(GameEntity(itemId = "d", level = 2))
        // c is picked while d's detail is still delayed, so d's answer arrives last; the model
        // must keep c.
        model.selectLevel(GameEntity(itemId = "c", level = 3))
        until { model.loading.value == false }
        // Long enough for d's late answer and its notes to arrive, had its load gone on.
        driver.settle(2000)
        assertEquals("c1", model.sections.value!!.single().id)
        // c's five quarter notes start at 0, 480, 960, 1440 and 1920 ticks; only the four within
        // the first four beats remain.
        assertEquals(listOf(0L, 480L, 960L, 1440L), model.sections.value!!.single().noteList.map { it.start })
        http.stop(0)
    }
}
