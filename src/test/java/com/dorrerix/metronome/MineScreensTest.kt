/*
 * Drives the "My" screen, and each screen it opens, under Robolectric while a StubServer answers
 * the app's requests. Each test starts with openMine, which stores a tourist login, launches
 * MainActivity and taps the "My" button. The test then taps rows of the MenuLayouts through tap,
 * which clicks and lets the ScreenDriver settle so that driver.current is the screen the click
 * opened. The server's base URL goes into a system property before any screen launches, and every
 * MediaPlayer created is kept so playback can be checked. tearDown closes the screens, stops the
 * server and stops Koin.
 */
package com.dorrerix.metronome

import android.content.ClipboardManager
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.ui.AboutActivity
import com.dorrerix.metronome.ui.InstrumentActivity
import com.dorrerix.metronome.ui.LoginActivity
import com.dorrerix.metronome.ui.MineActivity
import com.dorrerix.metronome.ui.RecommendActivity
import com.dorrerix.metronome.ui.view.MenuLayout
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.network.GetOneParser1
import com.dorrerix.network.GetOneParser2
import com.dorrerix.network.PostOneParser1
import com.dorrerix.network.PostOneParser2
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.server.StubServer

/**
 * "My" and the screens under it, reached from home against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    /**
     * Port 0 lets the system pick a free port, which baseUrl() reports; JUnit builds a new
     * instance for each test, so each test gets its own server.
     */
    private val server = StubServer.start(0)
    private val driver = ScreenDriver()
    /**
     * Filled by the create listener from setUp in creation order, so players.last() is the newest
     * player and players[0] the first.
     */
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun setUp() {
        // Set before any activity launches so the app's requests reach this test's server.
        System.setProperty("metronome.base_url", server.baseUrl())
        // Gives every data source a 1000 ms duration with no preparation delay, so players can
        // prepare and start without each file being registered.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    @After
    fun tearDown() {
        // Screens go first, then the server; stopKoin clears the global Koin context so the next
        // test can start one again.
        driver.destroyAll()
        server.stop()
        stopKoin()
    }

    /** A tourist at home taps "My". */
    private fun openMine(): MineActivity {
        // The cast on return fails the test if the button opened any screen other than
        // MineActivity.
        storeTouristLogin()
        driver.launch(MainActivity::class.java)
        driver.click(R.id.mineBtn)
        return driver.current as MineActivity
    }

    /**
     * The !! fails the test if the current screen has no MenuLayout with that id.
     */
    private fun MineActivity.row(layout: Int, index: Int): ViewGroup =
        findViewById<MenuLayout>(layout)!!.getMenu(index)

    /**
     * Expects every child of the row to be a TextView; any other child fails with
     * ClassCastException. Texts come back in child order, e.g. four texts for the account row.
     */
    private fun ViewGroup.texts() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    private fun tap(view: View) {
        // performClick runs the listener at once; settle then lets the driver finish what the
        // click started, such as a new activity, before the test reads driver.current.
        view.performClick()
        driver.settle()
    }

    /**
     * Reads the first child of the current screen's content view as a WebView and returns the last
     * URL Robolectric recorded for it; any other first child fails the cast.
     */
    private fun loadedUrl() = shadowOf(driver.current.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        .getChildAt(0) as WebView).lastLoadedUrl

    @Test
    fun menuShowsAccountAndEachRowOpensItsScreen() {
        val mine = openMine()
        // Before login, the second text of the account row is empty; after a phone is bound it
        // holds the number, as the login test checks.
        assertEquals(listOf("我的账号", "", "登录", " >"), mine.row(R.id.menuLayout1, 0).texts())
        // Each tap makes a new screen current while mine stays alive behind it, so its other rows
        // can still be clicked.
        tap(mine.row(R.id.menuLayout1, 0))
        assertTrue(driver.current is LoginActivity)
        tap(mine.row(R.id.menuLayout2, 0))
        assertTrue(driver.current is InstrumentActivity)
        tap(mine.row(R.id.menuLayout3, 0))
        assertTrue(driver.current is RecommendActivity)
        tap(mine.row(R.id.menuLayout3, 1))
        // This row is checked by the title text of the screen it opens.
        assertEquals("如何添加小组件", driver.current.findViewById<TextView>(R.id.tv_title)!!.text)
        tap(mine.row(R.id.menuLayout4, 0))
        assertEquals("https://feedback.example/j/feedback", loadedUrl())
        tap(mine.row(R.id.menuLayout4, 1))
        assertTrue(driver.current is AboutActivity)
    }

    @Test
    fun phoneLoginSendsCaptchaThenBindsThePhone() {
        val mine = openMine()
        tap(mine.row(R.id.menuLayout1, 0))
        val login = driver.current as LoginActivity
        // One-key login: its key came from the server, and the number-auth stand-in said no.
        assertNotNull(login.authHelper)
        driver.click(R.id.tvSwitch)
        assertEquals("one-key login unavailable: stand-in", ShadowToast.getTextOfLatestToast())
        // The refusal leaves the login screen open, so the phone form below can still be used.
        assertFalse(login.isFinishing)

        login.findViewById<EditText>(R.id.etPhone)!!.setText("13800000001")
        driver.click(R.id.sendBtn)
        // The code is sent: the button counts down before it can send again.
        assertFalse(login.findViewById<View>(R.id.sendBtn)!!.isEnabled)
        // The server keeps the code it generated for each phone, and reading it here gives the
        // code the user would receive.
        val code = server.pendingCaptcha("13800000001")!!
        login.findViewById<EditText>(R.id.etCaptcha)!!.setText(code)
        // The terms box must be checked, or login stops before any request, as the refusal test
        // shows.
        login.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        driver.click(R.id.loginBtn)

        // On success the login screen finishes and the stored user carries the bound mobile.
        assertTrue(login.isFinishing)
        assertEquals("13800000001", UserUtil.getUser()!!.mobile)
        // A fresh MineActivity reads the stored user, so the account row now shows the number and
        // the change-binding action.
        val again = driver.launch(MineActivity::class.java)
        assertEquals(listOf("我的账号", "13800000001", "更换绑定", " >"), again.row(R.id.menuLayout1, 0).texts())
    }

    @Test
    fun anAnswerWhoseDataIsTextGivesThatText() {
        // Each constructor takes a continuation and returns a callback for the raw body;
        // runBlocking waits until the parser resumes the coroutine, and all four must resume with
        // the plain string under data.
        listOf<(CancellableContinuation<Any>) -> (String) -> Unit>(::GetOneParser1, ::GetOneParser2, ::PostOneParser1, ::PostOneParser2).forEach { parser ->
            assertEquals("sent, 60s", runBlocking { suspendCancellableCoroutine<Any> { parser(it)("""{"code":0,"data":"sent, 60s"}""") } })
        }
    }

    @Test
    fun wrongPhoneAndEmptyCaptchaAreRefusedBeforeAnyRequest() {
        val mine = openMine()
        tap(mine.row(R.id.menuLayout1, 0))
        val login = driver.current as LoginActivity
        // Ten digits starting with 2 fail the phone check, so no captcha is stored under that
        // number.
        login.findViewById<EditText>(R.id.etPhone)!!.setText("2380000000")
        driver.click(R.id.sendBtn)
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast())
        assertNull(server.pendingCaptcha("2380000000"))

        // Saved to show that neither refused login changes the session token.
        val token = BaseValue.token
        // With the box unchecked the terms message comes first; the empty captcha is reported only
        // once the box is checked.
        driver.click(R.id.loginBtn)
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast())
        login.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        driver.click(R.id.loginBtn)
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast())
        assertEquals(token, BaseValue.token)
        assertFalse(login.isFinishing)
    }

    @Test
    fun choosingAnInstrumentStoresItOnTheServerAndShowsIt() {
        val mine = openMine()
        tap(mine.row(R.id.menuLayout2, 0))
        // Picking guitar finishes the screen and stores the name on the user; a new MineActivity
        // shows it as the row's third text.
        driver.click(R.id.guitarBtn)
        assertTrue(driver.current.isFinishing)
        assertEquals("吉他", UserUtil.getUser()!!.instrumentName)
        val again = driver.launch(MineActivity::class.java)
        assertEquals("吉他", again.row(R.id.menuLayout2, 0).texts()[2])
    }

    @Test
    fun otherAppsShowCardsPlayTheirMusicAndReportClicks() {
        val mine = openMine()
        tap(mine.row(R.id.menuLayout3, 0))
        val recommend = driver.current as RecommendActivity
        val indicator = recommend.findViewById<LinearLayout>(R.id.llIndicator)!!
        // Indices of the indicator dots whose isSelected is true; each check expects exactly one.
        val selected = { (0 until indicator.childCount).filter { indicator.getChildAt(it).isSelected } }
        assertEquals(3, indicator.childCount)
        assertEquals(listOf(0), selected())
        // Builds the music URL for card i on this server, e.g. music(1) ends in
        // /static/music/card_score.mid.
        val music = { i: Int -> "${server.baseUrl()}/static/music/${listOf("card_tuner", "card_score", "card_ear")[i]}.mid" }
        // The first card's music is set and started as soon as the screen opens.
        assertEquals(DataSource.toDataSource(music(0)), shadowOf(players.last()).dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.last()).state)

        val list = recommend.findViewById<RecyclerView>(R.id.recyclerview)!!
        // Scrolling to card 1 moves the selection to dot 1, starts a new player with card 1's
        // music and leaves the first player in END, the state after release.
        list.smoothScrollToPosition(1)
        driver.settle()
        assertEquals(listOf(1), selected())
        assertEquals(DataSource.toDataSource(music(1)), shadowOf(players.last()).dataSource)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).state)

        // One click on card 1 makes the server count one report for card_score.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.settle()
        assertEquals(1L, server.cardReports("card_score"))
    }

    @Test
    fun aboutShowsVersionOpensPagesAndCopiesUserIdOnDoubleTap() {
        val mine = openMine()
        tap(mine.row(R.id.menuLayout4, 1))
        val about = driver.current as AboutActivity
        assertEquals("节拍器", about.findViewById<TextView>(R.id.tv_name)!!.text)
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version)!!.text)
        // Each tap opens a page screen, and loadedUrl reads whichever screen is current after that
        // tap, so the three URLs come out in tap order.
        val pages = listOf(R.id.tv_user_agreement, R.id.tv_privacy_agreement, R.id.tv_feedback).map {
            tap(about.findViewById(it)!!)
            loadedUrl()
        }
        assertEquals(listOf("https://agreement.example/s/b1b48b95-605d-453c-bb13-73adae51cf42",
            "https://agreement.example/s/ea6de3db-7b96-4d14-9569-676bfa97e3df",
            "https://feedback.example/j/bp6e9v"), pages)
        // The instrument row on this screen opens the same InstrumentActivity as the "My" menu.
        tap(about.findViewById(R.id.instrument_bg)!!)
        assertTrue(driver.current is InstrumentActivity)

        val icon = about.findViewById<View>(R.id.iv_icon)!!
        val clipboard = about.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // One click copies nothing; a second click, with no settle between them, puts the user id
        // on the clipboard and shows it in a toast.
        icon.performClick()
        assertFalse(clipboard.hasPrimaryClip())
        icon.performClick()
        val userId = UserUtil.getUser()!!.userId
        assertEquals(userId, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("用户id:$userId", ShadowToast.getTextOfLatestToast())
    }
}
