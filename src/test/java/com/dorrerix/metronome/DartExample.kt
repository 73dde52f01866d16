/*
 * Plays the Dart side of the home screen's Flutter engine from a JVM test and prints each reply
 * rather than asserting it. Preferences are stored first, then MainActivity is built so that its
 * engine has its handlers. After that, DartSide encodes each call as Dart would and waits for the
 * reply. Plain method channels are sent directly on the engine's executor instead of through
 * DartSide. The run ends by opening a game and reading which activity was started.
 */
package com.dorrerix.metronome

import app.metronome.GamePigeon
import app.metronome.MetronomePigeon
import app.metronome.MigrationApi
import app.metronome.MigrationData
import com.dorrerix.base.BaseValue
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import java.io.File
import org.robolectric.Shadows.shadowOf

/**
 * The README's example: plays Dart's part against the home screen's engine. With a few settings
 * stored as the native screens store them, it asks for the migration data, then calls the
 * metronome handlers, one method of each plugin the engine holds, and opens a game, printing
 * each reply.
 */
@RunWith(RobolectricTestRunner::class)
class DartExample {
    @After
    fun tearDown() {
        // Clears the Koin context that MainActivity runs under, so another test can start it
        // again.
        stopKoin()
    }

    @Test
    fun run() {
        // These keys are written before the activity is built, so the migration call reads them as
        // if the native screens had saved them.
        BaseValue.save("bpm", 100)
        BaseValue.save("tempo_count", 3)
        BaseValue.save("tempo_note", 4)
        BaseValue.save("sound", 3)
        BaseValue.save("shake", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = DartSide(main.engine.dartExecutor)

        // A pigeon reply is a list whose first element is the result; an error reply has three
        // elements instead, and the cast would then fail.
        val data = dart.call("MigrationApi", "getAllMigrationData", null, MigrationApi.getCodec())!![0] as MigrationData
        println("MigrationApi.getAllMigrationData -> speed=${data.speed} beats=${data.beats} notes=${data.notes} " +
            "unit=${data.unit} soundConfig=${data.soundConfig} shake=${data.shake} pagePosition=${data.pagePosition}")

        val codec = MetronomePigeon.MetronomeApi.getCodec()
        println("MetronomeApi.hasNotificationPermission -> " + dart.call("MetronomeApi", "hasNotificationPermission", null, codec))
        // The reply is printed next to the stored tempo, read back after the call, to show that 6
        // and 8 were saved.
        println("MetronomeApi.updateWidgetSetting(6, 8) -> " + dart.call("MetronomeApi", "updateWidgetSetting", listOf(6, 8), codec) +
            ", stored tempo ${BaseValue["tempo_count", 0]}/${BaseValue["tempo_note", 0]}")
        println("MetronomeApi.playSystemSound(0) -> " + dart.call("MetronomeApi", "playSystemSound", listOf(0), codec))

        // One call per plugin added to the engine.
        println("ConfigApi.getAppName -> " + dart.send("dev.flutter.pigeon.flutter_sdk_base.ConfigApi.getAppName", null))
        println("SdkApi.getPlatformVersion -> " + dart.send("dev.flutter.pigeon.flutter_sdk_practice.SdkApi.getPlatformVersion", null))
        // These plugins answer over a method channel with the standard method codec, not over
        // pigeon. Their replies arrive in the callback, and nothing here waits for them.
        for (channel in listOf("flutter_sdk_music_score", "meldelin")) {
            main.engine.dartExecutor.send(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall("getPlatformVersion", null))) {
                println("$channel getPlatformVersion -> " + StandardMethodCodec.INSTANCE.decodeEnvelope(it))
            }
        }
        println("ShareHostApi.isWechatInstalled -> " + dart.send("dev.flutter.pigeon.flutter_sdk_wechat.ShareHostApi.isWechatInstalled", null))
        // The upload sends to the server whose address the system property holds, so the property
        // is set just before the call and the server is stopped after it.
        val server = StubServer.start(0)
        System.setProperty("metronome.base_url", server.baseUrl())
        val file = File(main.filesDir, "notes.txt").apply { writeText("practice notes") }
        println("UploadHandlerApi.uploadMimeFile -> " + dart.send("dev.flutter.pigeon.upload.UploadHandlerApi.uploadMimeFile",
            listOf(file.path, "u1", "", "notes", 1)))
        server.stop()

        val game = GamePigeon.GameRecord.Builder().setCoverUrl("").setUserMaxLevel(1).setTotalStars(9).setUserCurrentStars(0)
            .setName("左右手节拍").setId(1).setType(1).setUrl("").setImage("").build()
        // The application shadow queues started activities, so nextStartedActivity shows which
        // game screen jumpToGamePage opened.
        println("GameApi.jumpToGamePage(game 1) -> " + dart.call("GameApi", "jumpToGamePage", listOf(game, false), GamePigeon.GameApi.getCodec()) +
            ", opens " + shadowOf(main.application).nextStartedActivity.component!!.className.substringAfterLast('.'))
    }
}
