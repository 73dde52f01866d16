package com.dorrerix.metronome

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.entity.LoginEntity
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.network.call.PostNetworkCall
import com.squareup.moshi.Moshi
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs screens as the system would under Robolectric: starts the launched activity, lets the
 * main looper and the server calls run, and starts each activity a screen asks for.
 */
class ScreenDriver {
    /** Every activity started so far, in order. */
    val screens = mutableListOf<Activity>()

    val current: Activity
        get() = screens.last()

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
        val activity = controller.setup().get()
        screens.add(activity)
        controllers.add(controller)
        return activity
    }

    /**
     * Closes every screen started, the newest first, as leaving the app would, so that no timer
     * of one test runs on into the next.
     */
    fun destroyAll() {
        controllers.asReversed().forEach { it.pause().stop().destroy() }
        controllers.clear()
    }

    /**
     * Runs the main looper (its clock included) and the app's background calls until no new
     * activity has been asked for during [quietMillis] of real time; starts each one that is.
     */
    fun settle(quietMillis: Long = 1500) {
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                launch(Class.forName(next.component!!.className) as Class<Activity>, next)
                quietSince = System.currentTimeMillis()
            } else {
                Thread.sleep(20)
            }
        }
    }

    /** Rebuilds the newest screen from its saved state, as a rotation does; returns the new one. */
    fun recreate(): Activity = controllers.last().recreate().get().also { screens[screens.lastIndex] = it }

    fun click(id: Int) {
        current.findViewById<View>(id)!!.performClick()
        settle()
    }

    /** Saves the screen as a PNG and its view tree as text; returns both files. */
    fun save(activity: Activity, dir: File, name: String): List<File> {
        dir.mkdirs()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(dir, "$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val dump = File(dir, "$name.txt")
        dump.writeText(buildString { dumpView(root, 0, this) })
        return listOf(png, dump)
    }

    private fun dumpView(view: View, depth: Int, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID && view.id ushr 24 != 0) {
            out.append(" #").append(runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString()))
        }
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append(" [").append(view.left).append(',').append(view.top).append(' ')
            .append(view.width).append('x').append(view.height).append("]\n")
        if (view is ViewGroup) for (i in 0 until view.childCount) dumpView(view.getChildAt(i), depth + 1, out)
    }
}

/** Logs in as a new tourist through the app's own call and stores what the splash stores. */
fun storeTouristLogin() {
    val body = PostNetworkCall("/login/tourist", mapOf()).createCall().execute().body!!.string()
    val entity = Moshi.Builder().build().adapter(LoginEntity::class.java)
        .fromJson(JSONObject(body).getString("data"))!!
    BaseValue.saveToken(entity.token)
    UserUtil.saveUser(entity.user)
}

/**
 * WeChat's answer as WeChat sends it: the SDK's own response bundle, through the SDK's own channel,
 * to [entry]; returns the intent that starts it.
 */
fun wechatReply(entry: Class<out Activity>, resp: BaseResp): Intent {
    val app = RuntimeEnvironment.getApplication()
    MMessageActV2.send(app, MMessageActV2.Args().apply {
        targetPkgName = app.packageName
        targetClassName = entry.name
        content = "weixin://sendresp?appid="
        bundle = Bundle().also {
            resp.toBundle(it)
            it.putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
    })
    return shadowOf(app).nextStartedActivity
}
