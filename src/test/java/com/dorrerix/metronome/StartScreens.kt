package com.dorrerix.metronome

import android.view.View
import com.dorrerix.metronome.ui.SplashActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import java.io.File

/**
 * The README's start command: starts the stand-in server on this machine, points the app's
 * base URL at it, launches the launcher activity and follows the screens it opens, tapping
 * "next" where a screen waits for it, until they rest. Each screen reached is saved as a PNG
 * and a view-tree dump under target/screens. -Dstart.user=returning starts as a user who has
 * logged in before.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartScreens {
    private val server = StubServer.start(0)
    private val driver = ScreenDriver()

    @After
    fun tearDown() {
        driver.destroyAll()
        server.stop()
        stopKoin()
    }

    @Test
    fun start() {
        System.setProperty("metronome.base_url", server.baseUrl())
        if (System.getProperty("start.user") == "returning") {
            // A first start logs in as a new user; the saved screens are those of the next start.
            driver.launch(SplashActivity::class.java)
            driver.settle()
            driver.screens.clear()
        }
        driver.launch(SplashActivity::class.java)
        driver.settle()
        val dir = File("target/screens")
        val files = mutableListOf<File>()
        var saved = 0
        fun saveNew() {
            while (saved < driver.screens.size) {
                files += driver.save(driver.screens[saved], dir, "${saved + 1}-${driver.screens[saved].javaClass.simpleName}")
                saved++
            }
        }
        saveNew()
        var page = 1
        while (true) {
            val next = driver.current.findViewById<View>(R.id.nextBtn) ?: break
            next.performClick()
            driver.settle()
            // A page turn within the same screen is saved as a picture of its own.
            if (saved == driver.screens.size) {
                files += driver.save(driver.current, dir, "$saved-${driver.current.javaClass.simpleName}-page${++page}")
            }
            saveNew()
        }
        files.forEach { println("saved ${it.absolutePath}") }
    }
}
