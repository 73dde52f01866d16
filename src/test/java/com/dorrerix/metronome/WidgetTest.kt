/*
 * Checks the home-screen widget from MyWidgetProvider as Robolectric's ShadowAppWidgetManager
 * hosts it. The tests cover the practice hours it fetches from a StubServer, the beat it mirrors
 * from the metronome tab, Dart and stored settings, and the intents its buttons start. Before each
 * test the base URL is pointed at the server and a token from a direct tourist login is saved. The
 * nested WidgetService shadow supplies partial updates: it merges each one into the views kept for
 * the widget and applies it to the shown view, so hours and beat both survive a rebuild. Texts are
 * read back from the view the shadow holds for a widget id.
 */
package com.dorrerix.metronome

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.RemoteViews
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.metronome.MetronomePigeon
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.entity.Tempo
import com.dorrerix.metronome.metronome.viewmodel.MetronomeStatus
import com.dorrerix.metronome.metronome.viewmodel.MetronomeStatus.Playing
import com.dorrerix.metronome.metronome.viewmodel.MetronomeViewModel
import com.dorrerix.metronome.utils.reportDuration
import com.dorrerix.metronome.wiget.MyWidgetProvider
import com.dorrerix.network.Network
import com.dorrerix.network.call.PostNetworkCall
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * The home-screen widget once placed: what it shows, and where its buttons lead.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetTest.WidgetService::class])
class WidgetTest {
    private val server = StubServer.start(0)
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun logIn() {
        System.setProperty("metronome.base_url", server.baseUrl())
        // Only the token is saved, with no user object, unlike storeTouristLogin.
        val body = PostNetworkCall("/login/tourist", mapOf()).createCall().execute().body!!.string()
        BaseValue.saveToken(JSONObject(body).getJSONObject("data").getString("token"))
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /**
     * Reads from the view the shadow currently holds for the id; after a reconstruction that is
     * the newly built view.
     */
    private fun text(id: Int, view: Int) = widgets.getViewFor(id).findViewById<TextView>(view)!!.text.toString()

    @Test
    fun placedWidgetShowsTheServersHoursAndTheBeatPickedOnTheTabAndFollowsReportsAndTempoChanges() {
        // createWidget inflates my_widget_layout for a new id and runs the provider's update for
        // it.
        val id = widgets.createWidget(MyWidgetProvider::class.java, R.layout.my_widget_layout)

        // A game's practice report refreshes the hours: 5400 s is 1.5 h.
        reportDuration(app, 5400, 2)
        // The hours arrive through a network call, so the test waits until the text leaves its
        // initial 0.00.
        DartSide.await { text(id, R.id.tvTime) != "0.00" }
        assertEquals("1.50", text(id, R.id.tvTime))

        // The tempo dialog's pick refreshes the beat, and so does a BPM preset's beat.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The metronome tab is the fragment tagged metronome; its tempo button opens the dialog
        // whose NumberPicker is driven below.
        val tab = main.supportFragmentManager.findFragmentByTag("metronome")!!.requireView()
        tab.findViewById<View>(R.id.tempoBtn)!!.performClick()
        val picker = ShadowDialog.getLatestDialog().findViewById<NumberPicker>(R.id.numberPicker)!!
        fun pick(tempo: Tempo) {
            // Fires the picker's listener directly with the wanted tempo's index in
            // Constants.tempoArray, then idles the main looper so anything posted from it runs
            // before the check.
            shadowOf(picker).onValueChangeListener.onValueChange(picker, picker.value, Constants.tempoArray.indexOf(tempo))
            ShadowLooper.idleMainLooper()
        }
        pick(Tempo(3, 4))
        assertEquals("3/4", text(id, R.id.tvBeat))
        // addBpm opens the same picker for a new preset; the 7/8 picked there reaches the widget
        // too, and tapping the first preset in bpmLayout brings back 3/4.
        tab.findViewById<View>(R.id.addBpm)!!.performClick()
        pick(Tempo(7, 8))
        assertEquals("7/8", text(id, R.id.tvBeat))
        tab.findViewById<ViewGroup>(R.id.bpmLayout)!!.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("3/4", text(id, R.id.tvBeat))

        // So does a tempo sent from Dart.
        DartSide(main.engine.dartExecutor).call("MetronomeApi", "updateWidgetSetting", listOf(6L, 8L), MetronomePigeon.MetronomeApi.getCodec())
        ShadowLooper.idleMainLooper()
        assertEquals("6/8", text(id, R.id.tvBeat))
        assertEquals("1.50", text(id, R.id.tvTime))
    }

    @Test
    fun aWidgetDrawnAnewAfterRefreshesKeepsItsHoursAndButtons() {
        val id = widgets.createWidget(MyWidgetProvider::class.java, R.layout.my_widget_layout)
        reportDuration(app, 5400, 2)
        DartSide.await { text(id, R.id.tvTime) != "0.00" }
        // The launcher draws the widget anew, as after a rotation, from what the app sent it.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id)
        widgets.getViewFor(id).findViewById<View>(R.id.widgetRoot)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // A beat picked while the hours are being fetched stays once they come in.
        app.sendBroadcast(Intent(app, MyWidgetProvider::class.java).setAction(MyWidgetProvider.ACTION_UPDATE_DURATION))
        ShadowLooper.idleMainLooper()
        BaseValue.save("tempo_count", 3)
        app.sendBroadcast(Intent(app, MyWidgetProvider::class.java).setAction(MyWidgetProvider.ACTION_UPDATE_TEMPO))
        // Waits until OkHttp's dispatcher has no running calls, so the hours reply has come in
        // before the widget is rebuilt.
        DartSide.await { Network.client.dispatcher.runningCallsCount() == 0 }
        ShadowLooper.idleMainLooper()
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id)
        // Both values surviving the rebuild shows that neither update overwrote the other in the
        // kept views.
        assertEquals("3/4", text(id, R.id.tvBeat))
        assertEquals("1.50", text(id, R.id.tvTime))
    }

    @Test
    fun widgetButtonsOpenTheSingleHomeScreenThePlayButtonAskingItToPlay() {
        // Both buttons are clicked on the same view; each click's started intent is taken from the
        // application shadow's queue.
        val view = widgets.getViewFor(widgets.createWidget(MyWidgetProvider::class.java, R.layout.my_widget_layout))
        view.findViewById<View>(R.id.widgetRoot)!!.performClick()
        ShadowLooper.idleMainLooper()
        val root = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, root.component!!.className)
        // The root button's intent has no action, and below it leaves the metronome stopped.
        assertNull(root.action)

        view.findViewById<View>(R.id.imageButton)!!.performClick()
        ShadowLooper.idleMainLooper()
        val play = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, play.component!!.className)
        assertEquals(MyWidgetProvider.ACTION_CLICK_PLAY, play.action)
        // Home opened by the play button plays; an open home screen is brought back (one
        // instance) and hears the new intent, which starts a stopped metronome and never stops it.
        val opened = Robolectric.buildActivity(MainActivity::class.java, play).setup()
        assertEquals(Playing, status(opened.get()))
        opened.destroy()
        // singleTask in the manifest brings an open MainActivity back rather than making a second
        // one; newIntent below delivers the intent to that instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0).launchMode)
        val home = Robolectric.buildActivity(MainActivity::class.java, root).setup()
        assertEquals(MetronomeStatus.Stopped, status(home.get()))
        home.newIntent(play)
        assertEquals(Playing, status(home.get()))
        // A second play intent leaves it Playing, so the intent starts a stopped metronome and
        // never toggles it off.
        home.newIntent(play)
        assertEquals(Playing, status(home.get()))
        home.destroy()
    }

    /**
     * ViewModelProvider on the metronome fragment returns the same MetronomeViewModel the fragment
     * uses, so status matches the tab.
     */
    private fun status(main: MainActivity) =
        ViewModelProvider(main.supportFragmentManager.findFragmentByTag("metronome")!!).get(MetronomeViewModel::class.java).status.value

    /**
     * The widget service's part in a partial update, which Robolectric lacks: merged into the
     * views the widget is drawn anew from, and applied to its view.
     */
    @Implements(AppWidgetManager::class)
    class WidgetService : ShadowAppWidgetManager() {
        @Implementation
        fun partiallyUpdateAppWidget(id: Int, views: RemoteViews) {
            // widgetInfos and lastRemoteViews are private to Robolectric's shadow and are read by
            // reflection; an unknown id throws on the !!.
            val info = (field(ShadowAppWidgetManager::class.java, "widgetInfos").get(this) as Map<*, *>)[id]!!
            (field(info.javaClass, "lastRemoteViews").get(info) as RemoteViews).mergeRemoteViews(views)
            // reapply brings the same change to the currently shown view, so reads made without a
            // rebuild see it too.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id))
        }

        /**
         * The field is looked up on the exact class given, so a renamed field throws
         * NoSuchFieldException.
         */
        private fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }
    }
}
