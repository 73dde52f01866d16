/*
 * Reaches the Flutter plugins registered on MainActivity's engine by sending messages on the
 * channels that Dart code uses. MainActivity is built and set up lazily on first use, and main and
 * dart follow from it. base adds the flutter_sdk_base Pigeon prefix to the api and method names
 * and sends the arguments through DartSide. A one-element reply list holds the result, and a
 * failed call answers a three-element list. Some tests send on the engine's DartExecutor directly
 * because their replies arrive only after later events, and Koin is stopped after each test.
 */
package com.dorrerix.metronome

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.upload.uploadProgressSuspend
import capture.ScreenCaptureManager
import app.dialog.LoadingDialog
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.dorrerix.base.hook.PrivacyHookApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService
import com.dorrerix.metronome.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import flutter.bridge.DeviceMessages
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.server.StubServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * The plugins MainActivity adds to its engine, reached as Dart reaches them.
 */
@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    /**
     * setup() runs create, start and resume; the lazy delegate builds the activity once per test
     * instance.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val main by lazy { controller.get() }
    /**
     * DartSide sends on the engine's DartExecutor as Dart would; send returns the decoded reply,
     * or null when no handler answers, as the unknown-method check relies on.
     */
    private val dart by lazy { DartSide(main.engine.dartExecutor) }

    /**
     * Sends the vararg args as the message list, so a call without args sends an empty list; the
     * !! fails the test when nothing answers.
     */
    private fun base(api: String, method: String, vararg args: Any?) =
        dart.send("dev.flutter.pigeon.flutter_sdk_base.$api.$method", args.toList())!!

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun configStoresValuesAndTellsTheAppAndDevice() {
        // Each read below passes a default as its last argument, and the stored value is returned
        // instead of that default.
        base("ConfigApi", "putString", "city", "Hangzhou")
        base("ConfigApi", "putDouble", "volume", 0.75)
        assertEquals(listOf("Hangzhou"), base("ConfigApi", "getString", "city", ""))
        assertEquals(listOf(0.75), base("ConfigApi", "getDouble", "volume", 1.0))
        assertEquals(listOf("metronome"), base("ConfigApi", "getAppName"))
        // Two calls give the same id, so the device id stays stable within a run.
        assertEquals(base("ConfigApi", "getDeviceId"), base("ConfigApi", "getDeviceId"))
        // A secure setting that is not set reads as null through the privacy hook too.
        assertNull(PrivacyHookApi.getString(main.contentResolver, "unset_setting"))
        // getInstalledApps answers a JSON object string keyed by app, and this app's own entry is
        // true.
        assertEquals(true, JSONObject(base("AppInfoApi", "getInstalledApps")[0] as String).getBoolean("metronome"))
        // DeviceInfo is a generated message class, so these replies are decoded with its own codec
        // instead of the default one.
        val codec = DeviceMessages.DeviceMessageCodec.INSTANCE
        val info = dart.send("dev.flutter.pigeon.flutter_sdk_base.DeviceApi.getDeviceInfo", null, codec)!![0] as DeviceMessages.DeviceInfo
        assertEquals(listOf(35L), dart.send("dev.flutter.pigeon.flutter_sdk_base.DeviceApi.getAndroidSDKInt", null, codec))
        assertTrue(info.toString().isNotEmpty())
        // The device type is the SDK level, as getAndroidSDKInt answers.
        assertEquals(35L, DeviceMessages.DeviceInfo::class.java.getDeclaredField("deviceType").apply { isAccessible = true }.get(info))
    }

    @Test
    fun aValueReadAsAnotherTypeAnswersTheErrorListAndAnUnknownChannelNothing() {
        base("ConfigApi", "putString", "flag", "yes")
        // getBool on a stored string fails in the handler, so the reply is the error list rather
        // than a result.
        val error = base("ConfigApi", "getBool", "flag", false)
        assertEquals(3, error.size)
        assertEquals("ClassCastException", error[1])
        // A stored decimal is read as a whole number, cut down.
        base("ConfigApi", "putDouble", "ratio", 2.9)
        assertEquals(listOf(2L), base("ConfigApi", "getLong", "ratio", 0L))
        // No handler is registered under this method name, so no reply comes and send gives null.
        assertNull(dart.send("dev.flutter.pigeon.flutter_sdk_base.ConfigApi.noSuchMethod", null))
    }

    @Test
    fun toastLoadingRatingPrivacyAndStorageClearing() {
        base("ToastApi", "showToast", "saved")
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        base("ToastApi", "showLoading")
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog && ShadowDialog.getLatestDialog().isShowing)
        base("ToastApi", "hideLoading")
        // showGoodComment opens the rating dialog, which is identified by its confirm button text.
        base("CommonApi", "showGoodComment")
        val rating = ShadowDialog.getLatestDialog()
        assertEquals("没问题", rating.findViewById<TextView>(R.id.tv_confirm).text)
        // showPrivacy answers false before agreePrivacy and true after it; agreePrivacy itself
        // answers null.
        assertEquals(listOf(false), base("CommonApi", "showPrivacy"))
        assertEquals(listOf(null), base("CommonApi", "agreePrivacy"))
        assertEquals(listOf(true), base("CommonApi", "showPrivacy"))
        // A file already in cacheDir before onReady is deleted by it.
        val cached = File(main.cacheDir, "old.tmp").apply { writeText("x") }
        base("FileLinkerApi", "onReady")
        assertTrue(!cached.exists())
    }

    @Test
    fun securityRefusesWhatNeedsTheKeysAndDeviceChecksAnswer() {
        // Without keys, the request check answers false and encryption answers null, while the SMS
        // captcha call still answers a non-empty string.
        assertEquals(listOf(false), base("SecurityApi", "verifyRequest", "1700000000", "sign"))
        assertEquals(listOf(null), base("SecurityApi", "encryptString", "secret"))
        assertTrue((base("SecurityApi", "captchaSMS", "13800000000", false)[0] as String).isNotEmpty())
        // Under Robolectric the device is not rooted, and queryAsync answers true.
        assertEquals(listOf(false), base("StoreApi", "isRooted"))
        assertEquals(listOf(true), base("StoreApi", "queryAsync"))
    }

    @Test
    fun audioAnswersAFilesDuration() {
        // The 16 zero bytes are never decoded; the duration comes from the media info registered
        // for the path, 1234 ms, which arrives as a Long.
        val path = File(main.filesDir, "click.mp3").apply { writeBytes(ByteArray(16)) }.path
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1234, 0))
        assertEquals(listOf(1234L), base("AudioApi", "getDuration", path))
    }

    @Test
    fun screenCaptureAsksForTheScreenThenStartsAndStopsTheRecordingService() {
        // startScreenCapture replies only after the permission result, so its reply is collected
        // in a callback.
        val started = mutableListOf<List<*>?>()
        main.engine.dartExecutor.send("dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.startScreenCapture",
            StandardMessageCodec.INSTANCE.encodeMessage(arrayListOf(false, "/sdcard/a.mp4", 0))) {
            started.add(StandardMessageCodec.INSTANCE.decodeMessage(it) as List<*>?)
        }
        // The plugin asks for the screen by starting an activity for result; feeding RESULT_OK
        // back lets the pending call reply null and start the recording service with ACTION_START.
        val ask = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        assertEquals(listOf(listOf(null)), started)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertEquals(ScreenRecordingService.ACTION_START, app.nextStartedService.action)

        var stopped: List<*>? = null
        // stopScreenCapture starts the service with ACTION_STOP at once but replies only after the
        // recording-stopped broadcast, answering with that broadcast's file path.
        main.engine.dartExecutor.send("dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.stopScreenCapture", null) {
            stopped = StandardMessageCodec.INSTANCE.decodeMessage(it) as List<*>?
        }
        assertEquals(ScreenRecordingService.ACTION_STOP, app.nextStartedService.action)
        // The broadcast is limited to this package and carries the path that the reply is expected
        // to return.
        main.sendBroadcast(Intent(ScreenRecordingService.ACTION_RECORDING_STOPPED).setPackage(main.packageName)
            .putExtra(ScreenRecordingService.EXTRA_FILE_PATH, "/sdcard/a.mp4"))
        // Polls until the reply callback has set stopped.
        DartSide.await { stopped != null }
        assertEquals(listOf("/sdcard/a.mp4"), stopped)
    }

    @Test
    fun aRecreatedActivityStillAsksForTheScreenAndHearsTheAnswer() {
        // Detaching for a config change and attaching another activity acts as recreation: the
        // permission request then comes from recreated, and its result goes through the control
        // surface.
        val surface = main.engine.activityControlSurface
        surface.detachFromActivityForConfigChanges()
        val recreated = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        surface.attachToActivity(recreated)
        val started = mutableListOf<Any?>()
        main.engine.dartExecutor.send("dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.startScreenCapture",
            StandardMessageCodec.INSTANCE.encodeMessage(arrayListOf(false, "/sdcard/b.mp4", 0))) {
            started.add(StandardMessageCodec.INSTANCE.decodeMessage(it))
        }
        val ask = shadowOf(recreated).nextStartedActivityForResult
        surface.onActivityResult(ask.requestCode, Activity.RESULT_OK, Intent())
        assertEquals(listOf(listOf(null)), started)
        // ScreenCaptureManager is reached statically, so the capture started here is stopped
        // before the test ends.
        ScreenCaptureManager.stopCapture()
    }

    @Test
    fun filePlaybackSendsItsProgressToDartAndTheAppGoingToBackground() {
        // The system creates the manifest's providers before the first activity.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // listen records each message sent to Dart on that channel, so later calls can be counted.
        val progress = dart.listen("dev.flutter.pigeon.flutter_sdk_practice.FilePlayFlutterApi.notifyProgress")
        val background = dart.listen("dev.flutter.pigeon.flutter_sdk_practice.AppStatusFlutterApi.sendBackground")
        val path = File(main.filesDir, "take.wav").apply { writeBytes(ByteArray(16)) }.path
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(2000, 0))
        // playResult answers null at once, and progress messages arrive later, each a list whose
        // first item is a Double.
        assertEquals(listOf(null), dart.send("dev.flutter.pigeon.flutter_sdk_practice.FilePlayApi.playResult", listOf(path, 0, 1500, 1)))
        DartSide.await { progress.isNotEmpty() }
        assertTrue(progress.first()[0] is Double)
        dart.send("dev.flutter.pigeon.flutter_sdk_practice.FilePlayApi.stopResultAudio", null)

        // Pausing and stopping the only activity sends the process to background;
        // ProcessLifecycleOwner reports that after a short delay, so the looper idles one second
        // before exactly one message is expected.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, background.size)
    }

    @Test
    fun methodChannelPluginsAnswerThePlatformVersionAndNotImplementedForOtherMethods() {
        // Both channels use the standard method codec, and getPlatformVersion answers a success
        // envelope holding the version string.
        for (channel in listOf("flutter_sdk_music_score", "meldelin")) {
            var version: Any? = null
            main.engine.dartExecutor.send(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall("getPlatformVersion", null))) {
                version = StandardMethodCodec.INSTANCE.decodeEnvelope(it)
            }
            assertEquals("Android 15", version)
            // An unhandled method answers not-implemented, which arrives as a null reply and
            // replaces the sentinel.
            var unknown: Any? = "unanswered"
            main.engine.dartExecutor.send(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall("tune", null))) { unknown = it }
            assertNull(unknown)
        }
    }

    @Test
    fun wechatWithoutWechatInstalledSharesNothingAndSignInSendsNoCode() {
        val codes = dart.listen("dev.flutter.pigeon.flutter_sdk_wechat.ShareFlutterApi.sendQrCode")
        // Robolectric has no WeChat app installed, so sharing text shows the install toast
        // instead.
        assertEquals(listOf(false), dart.send("dev.flutter.pigeon.flutter_sdk_wechat.ShareHostApi.isWechatInstalled", null))
        dart.send("dev.flutter.pigeon.flutter_sdk_wechat.ShareHostApi.shareTextToSession", listOf("hello"))
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        // The mini program launch and QR sign-in both answer null, and no QR code is sent back to
        // Dart.
        assertEquals(listOf(null), dart.send("dev.flutter.pigeon.flutter_sdk_wechat.ShareHostApi.launchMiniProgram", listOf("app", "gh_1", "pages/index")))
        assertEquals(listOf(null), dart.send("dev.flutter.pigeon.flutter_sdk_wechat.LoginHostApi.wechatGetCodeByQR", null))
        assertTrue(codes.isEmpty())
    }

    @Test
    fun weChatsReplyReachesDartAsAMiniProgramsMessageOrElseItsErrorCode() {
        val heard = dart.listen("dev.flutter.pigeon.flutter_sdk_wechat.ShareFlutterApi.sendEvent")
        listOf(WXLaunchMiniProgram.Resp().apply { extMsg = "opened from the ad" },
            SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }).forEach {
            // Each reply reaches WXEntryActivity through its launch intent, and the activity
            // finishes once it has handled it.
            assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, wechatReply(WXEntryActivity::class.java, it)).setup().get().isFinishing)
        }
        // Idling the main looper delivers the messages queued for Dart.
        shadowOf(Looper.getMainLooper()).idle()
        // The mini program reply gives its extMsg; the other gives its errCode as a string, -2 for
        // user cancel.
        assertEquals(listOf(listOf("opened from the ad"), listOf("-2")), heard)
    }

    @Test
    fun uploadStoresTheFileOnTheServerAndAnswersWhereItLives() {
        // A server for this test alone, reached through the base-URL property and stopped in
        // finally.
        val server = StubServer.start(0)
        System.setProperty("metronome.base_url", server.baseUrl())
        try {
            val file = File(main.filesDir, "score.json").apply { writeText("""{"bpm":96}""") }
            // The reply is a map holding the uuid and the URL where the uploaded file can be
            // fetched.
            val reply = dart.send("dev.flutter.pigeon.upload.UploadHandlerApi.uploadMimeFile", listOf(file.path, "u1", "g1", "scores", 1))!!
            val result = reply[0] as Map<*, *>
            assertEquals("u1", result["uuid"])
            // Fetching that URL returns the uploaded bytes with a JSON content type.
            val stored = OkHttpClient().newCall(Request.Builder().url(result["url"] as String).build()).execute()
            assertEquals("""{"bpm":96}""", stored.body!!.string())
            assertEquals("application/json", stored.header("Content-Type"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun anUploadWithProgressThatFindsNoServerEndsWithTheError() {
        val server = StubServer.start(0)
        System.setProperty("metronome.base_url", server.baseUrl())
        // Stopping the server at once leaves the base URL pointing at a closed port, and
        // withTimeout stops a hang from blocking the test beyond 5 s.
        server.stop()
        val file = File(main.filesDir, "take.json").apply { writeText("{}") }
        val failed = runCatching { runBlocking { withTimeout(5000) { uploadProgressSuspend(file.path, "u2", "", "scores", 1, {}, {}) } } }
        // runCatching captures the failure, and its message names the uuid.
        assertEquals("upload of u2 failed", failed.exceptionOrNull()?.message)
    }
}
