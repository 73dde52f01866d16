/*
 * Tests MainActivity's engine-side handlers by calling them through DartSide, the way Dart would.
 * Each test stores preferences in BaseValue, builds MainActivity to get its engine, and sends
 * pigeon messages. It then checks both the decoded reply and the effects the handlers leave
 * behind. Those effects are stored preferences, window flags, services, sound playbacks and
 * permission requests. Koin is cleared after every test because each test builds a new activity.
 */
package com.dorrerix.metronome

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.view.WindowManager
import app.metronome.MetronomePigeon
import app.metronome.MigrationApi
import app.metronome.MigrationData
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.service.MetronomeService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The handlers MainActivity sets up on its engine, reached as Dart reaches them.
 */
@RunWith(RobolectricTestRunner::class)
class FlutterHostTest {
    /**
     * The activity is set up fully, so its engine and handlers exist before any message is sent.
     */
    private fun startMain(): Pair<MainActivity, DartSide> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main to DartSide(main.engine.dartExecutor)
    }

    /**
     * The migration result is the first element of the reply list.
     */
    private fun migrate(dart: DartSide): MigrationData =
        dart.call("MigrationApi", "getAllMigrationData", null, MigrationApi.getCodec())!![0] as MigrationData

    /**
     * The varargs become the pigeon argument list. The !! turns a missing reply into an immediate
     * failure, since DartSide returns null when nothing answers within five seconds.
     */
    private fun metronome(dart: DartSide, method: String, vararg args: Any?) =
        dart.call("MetronomeApi", method, args.toList(), MetronomePigeon.MetronomeApi.getCodec())!!

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun migrationCarriesTheStoredPreferences() {
        // Every key the migration reads is stored here, so the assertions below show how each one
        // is carried over or converted.
        BaseValue.save("key_user_entity", """{"userId":"7"}""")
        BaseValue.save("bpm", 96)
        BaseValue.save("bpm_type", 2)
        BaseValue.save("tempo_count", 12)
        BaseValue.save("tempo_note", 1)
        BaseValue.save("sound", 2)
        BaseValue.save("shake", true)
        BaseValue.save("page_position", 0x3FFFFFFF + 1)
        BaseValue.save("MetronomeVipPlayNumber", 1)
        BaseValue.save("save_tempo_config", """["{\"tempo\":70.0,\"type\":8,\"beat\":{\"count\":6,\"note\":8}}"]""")
        val data = migrate(startMain().second)
        assertEquals("""{"userId":"7"}""", data.userEntity)
        assertEquals(listOf(10L, 1L, 2L, 96L), listOf(data.beats, data.notes, data.unit, data.speed))
        // A stored sound of 2 must arrive as soundIndex 1 in the JSON.
        assertEquals("""{"soundIndex":1}""", data.soundConfig)
        assertEquals(true, data.shake)
        assertEquals(2L, data.pagePosition)
        // Nothing for a custom time is stored, so the migration must give -1.
        assertEquals(-1L, data.customTime)
        assertEquals(true, data.vipPlayed)
        // Each saved entry stays a JSON string inside the array, with its keys renamed: count 6
        // becomes beats, tempo 70.0 becomes speed, note 8 becomes notes and type 8 becomes unit,
        // with isBPM added as false.
        assertEquals("""["{\"beats\":6,\"speed\":70.0,\"notes\":8,\"unit\":8,\"isBPM\":false}"]""", data.savedTempoConfigs)
    }

    @Test
    fun migrationReadsTheMainTempoConfigAndFallsBackToQuarterForAnUnknownNote() {
        BaseValue.save("bpm", 96)
        BaseValue.save("main_tempo_config", """{"tempo":88.0,"type":99,"beat":{"count":3,"note":8}}""")
        val data = migrate(startMain().second)
        // The stored main tempo config wins over the separate bpm key, so speed is 88, not 96. Its
        // type 99 is unknown and must fall back to a unit of 4.
        assertEquals(listOf(3L, 8L, 4L, 88L), listOf(data.beats, data.notes, data.unit, data.speed))
    }

    @Test
    fun updateWidgetSettingStoresTheTempo() {
        val (_, dart) = startMain()
        // A reply of [null] is a success with no result. The Long 8 must still be stored and read
        // back as an Int.
        assertEquals(listOf(null), metronome(dart, "updateWidgetSetting", 3, 8L))
        assertEquals(3, BaseValue.get<Int>("tempo_count", 4))
        assertEquals(8, BaseValue.get<Int>("tempo_note", 4))
    }

    /**
     * The first two calls come within 45 ms of each other, so only the first may play. The third
     * comes after a 45 ms sleep and plays again, which makes two playbacks in all.
     */
    @Test
    fun playSystemSoundPlaysTheClickAtMostOnceIn45Milliseconds() {
        val (main, dart) = startMain()
        metronome(dart, "playSystemSound", 1)
        metronome(dart, "playSystemSound", 2)
        Thread.sleep(45)
        metronome(dart, "playSystemSound", 3)
        // The sound pool is private, so it is reached by reflection through the activity's
        // metronomePlayer field.
        val player = MainActivity::class.java.getDeclaredField("metronomePlayer").apply { isAccessible = true }.get(main)
        val pool = player.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(player) as android.media.SoundPool
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.jiezou).size)
    }

    @Test
    fun keepAliveKeepsTheScreenOnWithTheForegroundService() {
        val (main, dart) = startMain()
        assertEquals(listOf(true), metronome(dart, "hasNotificationPermission"))
        // Keeping alive must do three things together: set the keep-screen-on flag, start
        // MetronomeService, and store SP_PLAYING.
        metronome(dart, "keepAlive", true)
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(MetronomeService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
        assertEquals(true, BaseValue["SP_PLAYING", false])
        // The system runs the service, whose foreground notification opens the home screen.
        val service = Robolectric.buildService(MetronomeService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("节拍器正在运行", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // Switching it off must reverse all three effects.
        metronome(dart, "keepAlive", false)
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        assertEquals(MetronomeService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component!!.className)
        assertEquals(false, BaseValue["SP_PLAYING", true])
    }

    @Test
    fun withNotificationsOffKeepAliveStartsNoServiceAndTheAppAsksForThePermission() {
        val (main, dart) = startMain()
        // With notifications disabled, keepAlive must still keep the screen on but start no
        // service.
        shadowOf(main.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals(listOf(false), metronome(dart, "hasNotificationPermission"))
        metronome(dart, "keepAlive", true)
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        metronome(dart, "requestNotification")
        // requestNotification must ask for POST_NOTIFICATIONS.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun aCallWithAMissingArgumentAnswersAnError() {
        val (_, dart) = startMain()
        // A null first argument must produce a three-element error reply, [code, message,
        // details], and leave tempo_count at its default of 4.
        val reply = metronome(dart, "updateWidgetSetting", null, 8)
        assertEquals(3, reply.size)
        assertEquals(4, BaseValue.get<Int>("tempo_count", 4))
    }
}
