/*
 * Drives the app's start under Robolectric through ScreenDriver against a StubServer, checking
 * which screens open and what login state is stored. Each test points the metronome.base_url
 * property at that server, launches SplashActivity and lets settle() run the looper and the
 * network calls until no new screen is asked for. The assertions then read driver.screens and
 * driver.current. Teardown closes every screen the driver started before stopping the server and
 * Koin, so no screen's timer runs on past its server.
 */
package com.dorrerix.metronome

import android.widget.TextView
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.entity.LoginEntity
import com.dorrerix.metronome.ui.GuideActivity
import com.dorrerix.metronome.ui.SplashActivity
import com.dorrerix.metronome.ui.VipActivity
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.metronome.viewmodel.SplashViewModel
import com.squareup.moshi.Moshi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/**
 * The start: Splash, with or without a stored user, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    /**
     * A new server and driver are made for each test, since JUnit builds a fresh instance of the
     * class for every test method.
     */
    private val server = StubServer.start(0)
    private val driver = ScreenDriver()

    @Before
    fun pointAtServer() {
        // Set before any launch, so the app's calls go to this test's server.
        System.setProperty("metronome.base_url", server.baseUrl())
    }

    @After
    fun tearDown() {
        driver.destroyAll()
        server.stop()
        stopKoin()
    }

    @Test
    fun newUserLogsInAsTouristThenGuideThenMainShowsVipPage() {
        driver.launch(SplashActivity::class.java)
        driver.settle()
        assertTrue(driver.current is GuideActivity)
        assertTrue(BaseValue.token.isNotEmpty())
        assertTrue(UserUtil.getUser()!!.userId.isNotEmpty())

        // Three taps on nextBtn: after the first two the guide is still showing, and the third
        // leaves it for MainActivity, which then opens VipActivity on top.
        driver.click(R.id.nextBtn)
        driver.click(R.id.nextBtn)
        assertTrue(driver.current is GuideActivity)
        driver.click(R.id.nextBtn)

        // MainActivity is found by type, not by position, because VipActivity opens after it and
        // is the current screen.
        val main = driver.screens.first { it is MainActivity }
        assertTrue(main.intent.getBooleanExtra("show_vip_page", false))
        assertTrue(driver.screens.first { it is GuideActivity }.isFinishing)
        val vip = driver.current as VipActivity
        // The goods come from the server: 9800 fen a year.
        assertEquals("¥98.0/一年", vip.findViewById<TextView>(R.id.yearBtn)!!.text.toString())
    }

    @Test
    fun returningUserRefreshesVipStateAndGoesToMain() {
        // A stored token and user make Splash see a returning user; the token is kept to show
        // Splash does not log in again.
        storeTouristLogin()
        val token = BaseValue.token
        driver.launch(SplashActivity::class.java)
        driver.settle()
        assertTrue(driver.current is MainActivity)
        assertEquals(listOf(SplashActivity::class.java, MainActivity::class.java), driver.screens.map { it.javaClass })
        // With no splash ad to show, the ad manager leaves the splash for good.
        assertTrue(driver.screens[0].isFinishing)
        // No new tourist was made.
        assertEquals(token, BaseValue.token)
    }

    @Test
    fun unreachableServerSendsNewAndReturningUsersToMain() {
        // The server is stopped before launch, so every call Splash makes fails and no token gets
        // stored.
        server.stop()
        val splash = driver.launch(SplashActivity::class.java)
        driver.settle()
        assertEquals(listOf(SplashActivity::class.java, MainActivity::class.java), driver.screens.map { it.javaClass })
        assertTrue(splash.isFinishing)
        assertTrue(BaseValue.token.isEmpty())
        var goMain = false
        // A fresh SplashViewModel is observed directly; the await is given the flag, and the
        // assert checks that goMain fired with the server unreachable.
        SplashViewModel().goMain.observeForever { goMain = true }
        DartSide.await { goMain }
        assertTrue(goMain)

        // A stored token plus a user parsed with validVip false stand for a returning non-member,
        // who also reaches a new MainActivity while the server is down.
        BaseValue.saveToken("stored-token")
        UserUtil.saveUser(Moshi.Builder().build().adapter(LoginEntity::class.java)
            .fromJson("""{"user":{"vipInfo":{"validVip":false},"userId":"7"},"token":"stored-token"}""")!!.user)
        driver.launch(SplashActivity::class.java)
        driver.settle()
        assertTrue(driver.current is MainActivity)
        assertNotEquals(splash, driver.current)
    }
}
