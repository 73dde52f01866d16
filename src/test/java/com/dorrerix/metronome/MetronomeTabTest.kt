/*
 * Drives the home screen's metronome tab through MainActivity: playback, beat timing, the pointer
 * and disc pages, tempo and sound choices, presets, shake and torch, the ad, the privacy dialog
 * and the dialogs counted on stops. Each test gets its own server, whose address is set as a
 * system property before the test runs. Helpers find the MetronomeFragment by its "metronome" tag,
 * reach its view model and the view model's private SoundPool, find the current pager page, send
 * touch sequences, and run the main looper. Background work such as beat timing and requests runs
 * in real time, so waits combine sleeping with idling the looper. tearDown stops playback before
 * stopping the server and clearing Koin.
 */
package com.dorrerix.metronome

import android.content.Intent
import android.hardware.camera2.CameraManager
import android.media.SoundPool
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.dorrerix.base.BaseValue
import com.dorrerix.base.ui.CommonConfirmDialog
import com.dorrerix.base.ui.PrivacyAgreementDialog
import com.dorrerix.metronome.entity.Beat
import com.dorrerix.metronome.entity.BpmConfig
import com.dorrerix.metronome.entity.Tempo
import com.dorrerix.metronome.metronome.MetronomeFragment
import com.dorrerix.metronome.metronome.TempoDialog
import com.dorrerix.metronome.metronome.childfragment.DiscFragment
import com.dorrerix.metronome.metronome.childfragment.PointerFragment
import com.dorrerix.metronome.metronome.viewmodel.MetronomeStatus
import com.dorrerix.metronome.metronome.viewmodel.MetronomeViewModel
import com.dorrerix.metronome.ui.AboutActivity
import com.dorrerix.metronome.ui.VipActivity
import com.dorrerix.metronome.ui.WebViewActivity
import com.dorrerix.metronome.ui.guide.ScrollGuideDialog
import com.dorrerix.metronome.utils.BpmConfigUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVibrator
import stubs.server.StubServer
import java.time.Duration

/**
 * The home screen's metronome tab, as MainActivity shows it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class MetronomeTabTest {
    /**
     * Port 0 takes any free port. JUnit builds a new instance of this class for every test, so
     * each test has its own server.
     */
    private val server = StubServer.start(0)
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun pointAtServer() {
        // The address is set before each test, so the home screen's requests, such as fetching and
        // reporting the ad, reach this test's server.
        System.setProperty("metronome.base_url", server.baseUrl())
    }

    @After
    fun tearDown() {
        // A metronome left playing would beat on into the next test.
        if (::main.isInitialized) (main.supportFragmentManager.findFragmentByTag("metronome") as MetronomeFragment).vm.stop()
        // The server is stopped after playback, and Koin is cleared last.
        server.stop()
        stopKoin()
    }

    /**
     * idleFor moves the looper clock forward and runs whatever is then due; with 0 it runs only
     * work that is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper, in real time too, until [done] or five seconds. */
    private fun waitFor(done: () -> Boolean) {
        // Five seconds of wall-clock time bound the loop. The final assert turns a timeout into a
        // test failure.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            // The sleep lets background threads make real progress between looper runs.
            Thread.sleep(10)
            idle()
        }
        assertTrue(done())
    }

    private fun startHome(): MetronomeFragment {
        // The activity is kept in main so tests can finish it and so tearDown can reach its
        // fragment.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The idle runs work posted during setup before the fragment is looked up.
        idle()
        return main.supportFragmentManager.findFragmentByTag("metronome") as MetronomeFragment
    }

    /**
     * A new ViewModelProvider on the same fragment returns the view model the fragment already
     * holds, not a fresh one.
     */
    private val MetronomeFragment.vm get() = ViewModelProvider(this).get(MetronomeViewModel::class.java)

    /**
     * The pool is private to the view model, so it is read by reflection; the test's sound checks
     * rely on this pool being the one that plays.
     */
    private fun MetronomeFragment.pool() = MetronomeViewModel::class.java.getDeclaredField("soundPool")
        .apply { isAccessible = true }.get(vm) as SoundPool

    private fun MetronomeFragment.page(): Fragment {
        val pager = requireView().findViewById<ViewPager2>(R.id.viewPager)!!
        // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, and here the item
        // id matches the position, so this finds the visible page.
        return childFragmentManager.findFragmentByTag("f${pager.currentItem}")!!
    }

    /**
     * The sample is looked up by name at runtime; getIdentifier returns 0 for an unknown name,
     * which would leave every playback list empty.
     */
    private fun raw(name: String) = app.resources.getIdentifier(name, "raw", app.packageName)

    private fun MetronomeFragment.click(id: Int) {
        requireView().findViewById<View>(id)!!.performClick()
        idle()
    }

    /**
     * The first point is sent as DOWN, the last as UP and the ones between as MOVE. Tests repeat
     * the final point so that the UP adds no extra movement. A single point would send only DOWN.
     */
    private fun drag(view: View, vararg points: Pair<Float, Float>) {
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            val time = SystemClock.uptimeMillis()
            // Both event times are the current uptime, so every event looks instantaneous to the
            // view.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        idle()
    }

    /**
     * Returns the indices of indicator dots whose image was created from indicator_selected:
     * exactly one dot while playing, none once stopped.
     */
    private fun selectedDot(fragment: Fragment) =
        fragment.requireView().findViewById<ViewGroup>(R.id.tempoIndicatorLayout)!!.let { dots ->
            (0 until dots.childCount).filter {
                shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.indicator_selected
            }
        }

    @Test
    fun playBeatsWithTheFirstBeatOfABarStressedAndStopHaltsIt() {
        val home = startHome()
        val pool = shadowOf(home.pool())
        val playBtn = home.requireView().findViewById<ImageView>(R.id.playBtn)!!
        playBtn.performClick()
        assertEquals(MetronomeStatus.Playing, home.vm.status.value)
        assertEquals(R.drawable.stop_btn_bg, shadowOf(playBtn.drawable).createdFromResId)
        // At 120 BPM in 4/4 a beat comes every 500 ms.
        waitFor { pool.getResourcePlaybacks(raw("sound_1_1")).size >= 2 }
        assertEquals(1, selectedDot(home.page()).size)
        home.click(R.id.playBtn)
        assertEquals(MetronomeStatus.Stopped, home.vm.status.value)
        assertEquals(R.drawable.play_btn_bg, shadowOf(playBtn.drawable).createdFromResId)
        assertFalse(home.vm.isRunning)
        val stressed = pool.getResourcePlaybacks(raw("sound_1_0")).size
        val normal = pool.getResourcePlaybacks(raw("sound_1_1")).size
        // The first beat of each four is stressed and playback starts on it, so stressed =
        // ceil(total / 4). For example, 2 stressed and 3 normal beats give (5 + 3) / 4 = 2.
        assertEquals((stressed + normal + 3) / 4, stressed)
        assertEquals(emptyList<Int>(), selectedDot(home.page()))
        // The sleep is longer than one 500 ms beat, so any beat still scheduled after the stop
        // would show up in the counts.
        Thread.sleep(600)
        assertEquals(stressed + normal, pool.getResourcePlaybacks(raw("sound_1_0")).size + pool.getResourcePlaybacks(raw("sound_1_1")).size)
    }

    @Test
    fun beatPeriodFollowsTheBpmAndTheNoteValue() {
        val vm = startHome().vm
        // Each call sets the BPM and time signature, starts playback, waits for a new beat object
        // and then calls play() again before returning that beat. The check uses identity (!==)
        // because a new beat can equal the previous one.
        fun firstBeat(bpm: Int, tempo: Tempo): Beat {
            vm.changeBpmConfig(BpmConfig(bpm, tempo))
            idle()
            val before = vm.beatChannel.valueOrNull
            vm.play()
            waitFor { vm.beatChannel.valueOrNull.let { it != null && it !== before } }
            vm.play()
            return vm.beatChannel.value
        }
        // At 120 BPM a quarter-note beat lasts 60000 / 120 = 500 ms, and the first beat is index 0
        // and stressed.
        assertEquals(Beat(500, 0, true), firstBeat(120, Tempo(3, 4)))
        // The first beat comes half a beat after the start.
        assertEquals(250L, vm.startChannel.value)
        // An eighth is half a quarter.
        assertEquals(500L, firstBeat(60, Tempo(6, 8)).period)
        // 60000 / 90 is 666.67, and the period keeps only the whole 666 ms.
        assertEquals(666L, firstBeat(90, Tempo(2, 4)).period)
    }

    @Test
    fun dragThePointerThumbOrTurnTheDiscToSetTheBpmAndSwapPages() {
        val home = startHome()
        val pointer = home.page() as PointerFragment
        val bpmText = pointer.requireView().findViewById<TextView>(R.id.bpmNumber)!!
        assertEquals("120", bpmText.text.toString())
        // Pulling the thumb down raises the BPM; it is set when the finger lifts.
        drag(pointer.requireView().findViewById(R.id.pointerBg)!!, 50f to 50f, 50f to 70f, 50f to 72f, 50f to 72f)
        val dragged = home.vm.bpm.value!!
        assertTrue(dragged > 120)
        assertEquals(dragged.toString(), bpmText.text.toString())
        assertEquals(dragged, BaseValue.get<Int>("bpm", 0))
        // The tock sample must play when the BPM is set by dragging.
        assertTrue(shadowOf(home.pool()).wasResourcePlayed(R.raw.tock))

        // Moving the pager one page forward shows the disc, which must take over the BPM just set
        // and mark the second indicator.
        home.requireView().findViewById<ViewPager2>(R.id.viewPager)!!.currentItem += 1
        idle()
        val disc = home.page() as DiscFragment
        assertTrue(home.requireView().findViewById<View>(R.id.indicator1)!!.isSelected)
        assertFalse(home.requireView().findViewById<View>(R.id.indicator0)!!.isSelected)
        assertEquals(dragged.toString(), disc.requireView().findViewById<TextView>(R.id.bpmNumber)!!.text.toString())
        // Turning anticlockwise on the ring, from the top, lowers the BPM.
        val touch = disc.requireView().findViewById<View>(R.id.touchView)!!
        val r = touch.width / 2f
        // Maps an angle to a point 0.9 r from the centre, with 0° at the top and positive angles
        // clockwise in screen coordinates. For example, with r = 100, ring(0) is (100, 10) and
        // ring(-30) is (55, 22.06).
        fun ring(degrees: Double) = (r + 0.9f * r * Math.sin(Math.toRadians(degrees)).toFloat()) to
            (r - 0.9f * r * Math.cos(Math.toRadians(degrees)).toFloat())
        drag(touch, ring(0.0), ring(-15.0), ring(-30.0), ring(-30.0))
        assertTrue(home.vm.bpm.value!! < dragged)
        assertEquals(home.vm.bpm.value, BaseValue.get<Int>("bpm", 0))

        // The next start opens on the disc page, at the BPM set last.
        main.finish()
        val again = startHome()
        assertTrue(again.page() is DiscFragment)
        assertEquals(home.vm.bpm.value, again.vm.bpm.value)
    }

    @Test
    fun aDragWhilePlayingResumesItButATapAfterStoppingLeavesItStopped() {
        val home = startHome()
        val pointerBg = home.page().requireView().findViewById<View>(R.id.pointerBg)!!
        home.click(R.id.playBtn)
        // A drag made while playing must leave playback running once the finger lifts.
        drag(pointerBg, 50f to 50f, 50f to 70f, 50f to 70f)
        assertTrue(home.vm.isRunning)
        home.click(R.id.playBtn)
        // After a stop, a tap without movement must not start playback.
        drag(pointerBg, 50f to 50f, 50f to 50f)
        assertFalse(home.vm.isRunning)

        home.requireView().findViewById<ViewPager2>(R.id.viewPager)!!.currentItem += 1
        idle()
        val touch = home.page().requireView().findViewById<View>(R.id.touchView)!!
        val r = touch.width / 2f
        home.click(R.id.playBtn)
        // Down and up on the ring at the top, then on the centre, off the ring.
        drag(touch, r to 0.1f * r, r to 0.1f * r)
        assertTrue(home.vm.isRunning)
        home.click(R.id.playBtn)
        // The centre point (r, r) lies off the ring, so touching there leaves playback stopped.
        drag(touch, r to r, r to r)
        assertFalse(home.vm.isRunning)
    }

    @Test
    fun tempoDialogAndSoundChoicesPlayAndComeBackOnTheNextStart() {
        val home = startHome()
        home.click(R.id.tempoBtn)
        val dialog = ShadowDialog.getLatestDialog() as TempoDialog
        val picker = dialog.findViewById<NumberPicker>(R.id.numberPicker)!!
        // The dialog must open with the picker on 4/4's index in Constants.tempoArray. The
        // listener is then fed index 5, which the tab must show as 6/8.
        assertEquals(Constants.tempoArray.indexOf(Tempo(4, 4)), picker.value)
        shadowOf(picker).onValueChangeListener.onValueChange(picker, picker.value, 5)
        assertEquals("6/8", home.requireView().findViewById<TextView>(R.id.tempoText)!!.text.toString())

        // Each tap turns to the next of the four sounds and plays its stressed sample.
        val pool = shadowOf(home.pool())
        // The sound starts at 1, so five taps visit 2, 3, 4, wrap to 1, and end on 2.
        for (sound in listOf(2, 3, 4, 1, 2)) {
            home.click(R.id.soundBtn)
            assertEquals(sound.toString(), home.requireView().findViewById<TextView>(R.id.soundText)!!.text.toString())
            assertTrue(pool.wasResourcePlayed(raw("sound_${sound}_0")))
        }
        // Clearing playbacks first means only samples from this play are counted: stopping as soon
        // as the first normal sample plays must leave exactly one stressed sample, the bar's first
        // beat.
        pool.clearPlayed()
        home.click(R.id.playBtn)
        waitFor { pool.getResourcePlaybacks(raw("sound_2_1")).isNotEmpty() }
        home.click(R.id.playBtn)
        assertEquals(1, pool.getResourcePlaybacks(raw("sound_2_0")).size)

        main.finish()
        val again = startHome()
        assertEquals("6/8", again.requireView().findViewById<TextView>(R.id.tempoText)!!.text.toString())
        assertEquals("2", again.requireView().findViewById<TextView>(R.id.soundText)!!.text.toString())
        again.click(R.id.tempoBtn)
        // On the next start, the tempo dialog must open on index 5 again.
        assertEquals(5, (ShadowDialog.getLatestDialog() as TempoDialog).findViewById<NumberPicker>(R.id.numberPicker)!!.value)
    }

    @Test
    fun shakeAndFlashlightActOnTheFirstBeatOfABarWhenOn() {
        val cameras = app.getSystemService(CameraManager::class.java)
        // Robolectric has no camera by default, so one is added for the torch to switch on.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val torch = mutableListOf<Boolean>()
        // The torch callback is registered before the home screen starts, so every torch change is
        // recorded in order.
        cameras.registerTorchCallback(object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                torch += enabled
            }
        }, null)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        val home = startHome()
        val pool = shadowOf(home.pool())
        fun playFirstBeat() {
            pool.clearPlayed()
            home.click(R.id.playBtn)
            waitFor { pool.wasResourcePlayed(raw("sound_1_0")) }
        }
        // Shake is on and the flashlight off at first.
        home.click(R.id.flashLightBtn)
        assertEquals(true, BaseValue["flight_light", false])
        playFirstBeat()
        // The torch is lit for a moment on the beat.
        waitFor { vibrator.milliseconds == 100L && torch.take(2) == listOf(true, false) }
        home.click(R.id.playBtn)

        home.click(R.id.shakeBtn)
        home.click(R.id.flashLightBtn)
        assertEquals(false, BaseValue["shake", true])
        // ShadowVibrator.reset() clears the recorded vibration, so the zero check below covers
        // only the second play.
        ShadowVibrator.reset()
        torch.clear()
        playFirstBeat()
        // The 50 ms sleep gives the beat's shake and torch time to act, if they were still on,
        // before playback stops.
        Thread.sleep(50)
        home.click(R.id.playBtn)
        assertEquals(0L, vibrator.milliseconds)
        assertEquals(emptyList<Boolean>(), torch)
    }

    @Test
    fun closingHomeWhileTheTorchIsLitSwitchesItOff() {
        val cameras = app.getSystemService(CameraManager::class.java)
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        // Storing the flag before setup makes the torch come on with the first beat.
        BaseValue.save("flight_light", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The home screen closes the moment the torch is lit, within its 100 ms.
        cameras.registerTorchCallback(object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                // The callback tears the activity down the moment the torch lights. The
                // isDestroyed check keeps a later callback from destroying it twice.
                if (enabled && !controller.get().isDestroyed) controller.pause().stop().destroy()
            }
        }, null)
        idle()
        (controller.get().supportFragmentManager.findFragmentByTag("metronome") as MetronomeFragment).click(R.id.playBtn)
        waitFor { controller.get().isDestroyed }
        // Moving the clock past the 100 ms lit period lets any pending switch-off run, so the
        // torch must end up off.
        idle(200)
        assertFalse(shadowOf(cameras).getTorchMode("0"))
    }

    @Test
    fun bpmPresetsKeepTheLastTwoSelectOneAndDeleteOneOnLongPress() {
        val home = startHome()
        val presets = home.requireView().findViewById<ViewGroup>(R.id.bpmLayout)!!
        for (bpm in listOf(100, 150, 90)) {
            home.vm.setBpm(bpm)
            // Each add saves the view model's current BPM. After three adds only the last two
            // remain, in order, so 100 is dropped.
            home.click(R.id.addBpm)
            // Each add is followed by 500 ms of looper time, letting its delayed work finish
            // before the next add.
            idle(500)
        }
        assertEquals(listOf(150, 90), BpmConfigUtil.getConfigs().map { it.bpm })
        val rows = (0 until presets.childCount).map { presets.getChildAt(it) }
        assertEquals(listOf("150", "90"), rows.map { it.findViewById<TextView>(R.id.bpm_number)!!.text.toString() })

        // The tempo is changed before the preset is tapped, so restoring 4/4 shows that a preset
        // carries the tempo it was saved with.
        home.vm.changeTempo(Tempo(3, 4))
        rows[0].performClick()
        assertEquals(150, home.vm.bpm.value)
        assertEquals(Tempo(4, 4), home.vm.tempo.value)
        assertEquals(150, BaseValue.get<Int>("bpm", 0))

        // A long press must ask for confirmation, naming the BPM, before the preset is deleted
        // from both storage and the row list.
        rows[0].performLongClick()
        val confirm = ShadowDialog.getLatestDialog() as CommonConfirmDialog
        assertEquals("删除 BPM 150 吗?", confirm.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        confirm.findViewById<View>(R.id.tv_confirm)!!.performClick()
        idle(500)
        assertEquals(listOf(90), BpmConfigUtil.getConfigs().map { it.bpm })
        assertEquals(1, presets.childCount)

        main.finish()
        val again = startHome().requireView().findViewById<ViewGroup>(R.id.bpmLayout)!!
        assertEquals("90", again.getChildAt(0).findViewById<TextView>(R.id.bpm_number)!!.text.toString())
    }

    @Test
    fun homeAdFromTheServerShowsAndItsClickOpensTheLinkAndIsReported() {
        val home = startHome()
        val adView = home.requireView().findViewById<ImageView>(R.id.adView)!!
        // The ad image loads asynchronously from the server's reply, so the test waits until a
        // drawable is set.
        waitFor { adView.drawable != null }
        val ad = home.vm.homeAd.value!!
        assertEquals(1, ad.adType)

        adView.performClick()
        val link = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(ad.linkUrl, link.dataString)
        // This ad goes once clicked.
        assertEquals(View.GONE, adView.visibility)
        waitFor { server.adReports().isNotEmpty() }
        // The click must send one report with action 1 and the ad's id, compared as a Long.
        assertEquals(listOf(1L to ad.adId.toLong()), server.adReports().map { it["action"] to it["adId"] })
    }

    @Test
    fun privacyAgreementUntilAgreedAndTheAboutButton() {
        startHome()
        var privacy = ShadowDialog.getLatestDialog() as PrivacyAgreementDialog
        // Opening the user agreement must leave the dialog up, and refusing must finish the
        // activity.
        privacy.findViewById<View>(R.id.tv_user_agreement)!!.performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("extra_web_url")!!.startsWith("https://"))
        assertTrue(privacy.isShowing)
        privacy.findViewById<View>(R.id.tv_disagree)!!.performClick()
        assertTrue(main.isFinishing)

        val home = startHome()
        privacy = ShadowDialog.getLatestDialog() as PrivacyAgreementDialog
        // The dialog cannot be cancelled, so only a choice dismisses it.
        assertFalse(shadowOf(privacy).isCancelable)
        privacy.findViewById<View>(R.id.tv_agree)!!.performClick()
        assertFalse(privacy.isShowing)
        assertFalse(main.isFinishing)
        // The about button takes no click in the first second.
        idle(1000)
        home.click(R.id.aboutBtn)
        assertEquals(AboutActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // After reset(), getLatestDialog() returns null unless a new dialog is shown, so the null
        // below means agreeing was remembered.
        ShadowDialog.reset()
        startHome()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun stopsCountForTheScrollGuideOnceTheRatingOnTheThirdAndVipEveryTenth() {
        val home = startHome()
        fun playAndStop() {
            home.click(R.id.playBtn)
            home.click(R.id.playBtn)
        }
        // The first stop must show the scroll guide.
        playAndStop()
        val guide = ShadowDialog.getLatestDialog() as ScrollGuideDialog
        // A leftward swipe on the guide closes it and turns to the next page.
        drag(guide.window!!.decorView, 300f to 100f, 100f to 110f)
        assertFalse(guide.isShowing)
        assertTrue(home.page() is DiscFragment)

        playAndStop()
        // The guide appears only once, so the second stop shows nothing new.
        assertTrue(ShadowDialog.getLatestDialog() === guide)
        playAndStop()
        val rating = ShadowDialog.getLatestDialog() as CommonConfirmDialog
        assertTrue(rating.findViewById<TextView>(R.id.tv_content)!!.text.contains("五星好评"))
        rating.findViewById<View>(R.id.tv_confirm)!!.performClick()
        // The rating dialog's confirm button must open the app's market page.
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)

        val vipPages = mutableListOf<Int>()
        for (stop in 4..20) {
            playAndStop()
            // nextStartedActivity removes the activity from the queue, so each stop checks only
            // what that stop started. The VIP page must open on stops 10 and 20, while no new
            // dialog appears.
            if (shadowOf(app).nextStartedActivity?.component?.className == VipActivity::class.java.name) vipPages += stop
            assertTrue(ShadowDialog.getLatestDialog() === rating)
        }
        assertEquals(listOf(10, 20), vipPages)
        assertEquals(21, BaseValue.get<Int>("stop_count", 0))
    }
}
