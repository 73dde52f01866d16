/*
 * Android components outside the home screen are each built under Robolectric, driven by clicks,
 * activity results or broadcasts, and checked for what they hand back. The covered components are
 * the splash screen, ad reporting and the reward listener, the multi-picture crop screen, the
 * photo picker with its clip screen, a file provider, the Bluetooth state receiver, two practice
 * screens and the VIP dialog. The tests share the application context and the picture helper,
 * which writes blank PNGs into the cache directory. Each test clears the Koin context afterwards,
 * and the photo-picker test sets static PhotoPicker fields that it resets only on its last line.
 */
package com.dorrerix.metronome

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import ad.report.AdReportUtil
import app.adsdk.AdEventType
import app.adsdk.AdSource
import com.beldevan.image_pickers.activitys.CropImagesActivity
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dorrerix.ad.AdvReportUtil
import com.dorrerix.ad.ToutiaoRewardVideoListener
import com.dorrerix.flutter_sdk_ad.splash.SplashADActivity
import com.dorrerix.metronome.game.view.VipDialog
import com.dorrerix.musicai.device.midi.bluetooth.BluetoothStateBroadcastReceive
import com.dorrerix.photopicker.PhotoPicker
import com.qufaya.couple.photo.clipImage.ClipImageActivity
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * The screens and components that the later version's plugins started, and the older practice
 * screens: each is declared, opens and hands on.
 */
@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    /**
     * Robolectric gives each test a fresh application, so files written to its cache directory do
     * not carry over to the next test.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Clears the global Koin context that the tested components run under, so the next test starts
     * from none.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun splashAdScreenShowsNoAdAndCloses() {
        // setup() takes the activity through create, start and resume, and idling the main looper
        // runs the work those steps posted, including any finish() call.
        val screen = Robolectric.buildActivity(SplashADActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The layout must be inflated even though the screen closes straight away.
        assertTrue(screen.findViewById<View>(R.id.adLayout) != null)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aFailedAdReportIsDroppedAndOnlyAVerifiedRewardVideoRewards() {
        // Port 0 lets the server take any free port, which is why its URL is read back with
        // baseUrl().
        val server = StubServer.start(0)
        System.setProperty("metronome.base_url", server.baseUrl())
        val crashes = mutableListOf<Throwable>()
        // The default handler is swapped so that an exception thrown on a background thread by the
        // failed report is collected instead of crashing the test run; the finally block puts the
        // previous handler back.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            // The stand-in server has no /base/ad/report: it answers 404.
            AdReportUtil(AdSource.TT).report(AdEventType.CLICK)
            // Real time is needed because the report runs off the main looper; two seconds gives
            // the 404 time to arrive and any resulting exception time to reach the handler.
            Thread.sleep(2000)
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
            server.stop()
        }
        assertNotEquals(AdvReportUtil.AdvReportType.US, AdvReportUtil.AdvReportType.THIRD)

        val rewards = mutableListOf<Unit>()
        // The fake ad only keeps the listener it is given, so the test can call that listener as
        // the ad SDK would.
        val ad = object : TTRewardVideoAd {
            lateinit var listener: TTRewardVideoAd.RewardAdInteractionListener
            override fun setRewardAdInteractionListener(listener: TTRewardVideoAd.RewardAdInteractionListener) { this.listener = listener }
            override fun showRewardVideoAd(activity: Activity) {}
        }
        // Loading the ad must install the interaction listener on it; otherwise the lateinit read
        // on the next line throws. Only the second lambda is counted, as the reward callback.
        ToutiaoRewardVideoListener({ _, _ -> }, { rewards.add(Unit) }, {}, Robolectric.buildActivity(Activity::class.java).get()).onRewardVideoAdLoad(ad)
        // An unverified reward must not reach the reward callback; the verified one on the next
        // call must reach it exactly once.
        ad.listener.onRewardVerify(false, 1, "coins")
        assertEquals(0, rewards.size)
        ad.listener.onRewardVerify(true, 1, "coins")
        assertEquals(1, rewards.size)
    }

    @Test
    fun cropScreenCropsEachPictureWithUCropAndReturnsTheirPaths() {
        // Two blank 40×20 pictures, given as file paths in the string-array extra the crop screen
        // reads.
        val sources = arrayListOf(picture("a.jpg", 40, 20).path, picture("b.jpg", 40, 20).path)
        val intent = Intent(context, CropImagesActivity::class.java).putStringArrayListExtra("sourcePaths", sources)
        val screen = Robolectric.buildActivity(CropImagesActivity::class.java, intent).setup().get()
        // The crop screen starts one UCrop request at a time. Each loop pass takes the next queued
        // request, checks that it targets the i-th source, and answers RESULT_OK with the
        // request's own output URI, which makes the screen start the crop for the next source.
        val crops = sources.indices.map { i ->
            val request = shadowOf(screen).nextStartedActivityForResult
            assertEquals(UCropActivity::class.java.name, request.intent.component!!.className)
            assertEquals(UCrop.REQUEST_CROP, request.requestCode)
            assertEquals(Uri.fromFile(File(sources[i])), request.intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI))
            val out = request.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
            out.path
        }
        assertTrue(screen.isFinishing)
        // The returned list must hold the output paths in source order.
        assertEquals(crops, shadowOf(screen).resultIntent.getStringArrayListExtra("cropPaths"))

        // A cancelled crop drops the crops made so far; no pictures at all returns an empty list.
        val again = Robolectric.buildActivity(CropImagesActivity::class.java, intent).setup().get()
        // Cancelling the first crop ends the whole screen at once.
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(emptyList<String>(), shadowOf(again).resultIntent.getStringArrayListExtra("cropPaths"))
        // Started without the sourcePaths extra, the screen still answers RESULT_OK.
        val none = Robolectric.buildActivity(CropImagesActivity::class.java).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(none).resultCode)
        assertEquals(emptyList<String>(), shadowOf(none).resultIntent.getStringArrayListExtra("cropPaths"))
    }

    @Test
    fun photoPickerClipsTheChosenPictureAndHandsItsPathOn() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picker = PhotoPicker.PhotoPickerInvisibleFragment()
        // commitNow() attaches the headless fragment synchronously, so its onActivityResult can be
        // called directly on the next lines.
        host.supportFragmentManager.beginTransaction().add(picker, "picker").commitNow()
        val picked = mutableListOf<List<String>>()
        // These are static settings on PhotoPicker, so they outlive this test; the callback is set
        // back to null at the end.
        PhotoPicker.clipEnabled = true
        PhotoPicker.scale = 1f
        PhotoPicker.onPhotosSelected = { picked.add(it) }

        // Request code 1 carries the picked picture, a 60×30 PNG; with clipping on, the picker is
        // expected to open the clip screen instead of answering at once.
        picker.onActivityResult(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("c.png", 60, 30))))
        shadowOf(Looper.getMainLooper()).idle()
        val clip = shadowOf(host).nextStartedActivityForResult.intent
        // The clip screen is told where to write its result, and that same path is what the picker
        // must finally hand on.
        val path = clip.getStringExtra("extra_path")!!
        assertEquals(ClipImageActivity::class.java.name, clip.component!!.className)
        val clipScreen = Robolectric.buildActivity(ClipImageActivity::class.java, clip).setup().get()
        clipScreen.findViewById<View>(R.id.tvClipDone).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(clipScreen).resultCode)
        // The clip of a 60×30 picture must come out square.
        BitmapFactory.decodeFile(path).let { assertEquals(it.width, it.height) }

        // Request code 2 is the clip screen's answer; its null data still makes the picker hand
        // the stored path to onPhotosSelected.
        picker.onActivityResult(2, Activity.RESULT_OK, null)
        assertEquals(listOf(listOf(path)), picked)
        PhotoPicker.onPhotosSelected = null
    }

    @Test
    fun gdtProviderServesItsDownloadsAndBluetoothReceiverReportsOnAndOff() {
        // FileProvider.getUriForFile throws IllegalArgumentException unless the file's directory
        // is covered by the provider's declared paths, so this line checks the provider's
        // configuration.
        val apk = File(context.cacheDir, "com_qq_e_download/ad.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        val uri = FileProvider.getUriForFile(context, "com.dorrerix.metronome.gdt.fileprovider", apk)
        assertEquals("apk", context.contentResolver.openInputStream(uri)!!.reader().readText())

        val states = mutableListOf<Boolean>()
        // Broadcasts reach receivers on the main looper, hence the idle before the check. Of the
        // three states sent, TURNING_ON must report nothing, ON must report true and OFF must
        // report false.
        context.registerReceiver(BluetoothStateBroadcastReceive { states.add(it) }, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        listOf(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF).forEach {
            context.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, it))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), states)
    }

    @Test
    fun practiceScreensAreDeclaredShowTheStoredLevelAndCloseOnBack() {
        // getActivityInfo throws NameNotFoundException for an activity missing from the manifest,
        // so this call alone checks the declaration.
        for (screen in listOf(com.dorrerix.metronome.practice.Game1Activity::class.java, com.dorrerix.metronome.practice.Game2Activity::class.java)) {
            context.packageManager.getActivityInfo(ComponentName(context, screen), 0)
            val activity = Robolectric.buildActivity(screen).setup().get()
            // No level is stored, so both screens must show their first-level title.
            assertEquals("等级1", activity.findViewById<TextView>(R.id.levelTitle)!!.text.toString())
            activity.findViewById<View>(R.id.backBtn)!!.performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun vipDialogShowsItsMessageAndItsVipButtonHandsOn() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var vip = false
        val dialog = VipDialog(host).apply { message = "开通会员"; onVipCallback = { vip = true }; show() }
        assertEquals("开通会员", dialog.findViewById<TextView>(R.id.messageText)!!.text.toString())
        // The positive button must run the VIP callback and also dismiss the dialog.
        dialog.findViewById<View>(R.id.positiveButton)!!.performClick()
        assertTrue(vip)
        assertFalse(dialog.isShowing)
    }

    /**
     * The image is always PNG-encoded, whatever extension the name has, so the .jpg names used
     * above hold PNG data.
     */
    private fun picture(name: String, width: Int, height: Int): File = File(context.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
