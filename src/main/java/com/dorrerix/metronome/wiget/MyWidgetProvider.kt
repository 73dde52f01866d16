/*
 * Drives a home-screen widget that shows practice time in hours and the current beat. onUpdate
 * binds the widget root and play button to broadcasts that come back to this provider, then sends
 * itself ACTION_UPDATE_DURATION. onReceive turns the click broadcasts into MainActivity launches
 * and the update actions into partial widget refreshes. The duration comes from a network request
 * bridged into a coroutine, while the beat is read from BaseValue's tempo_count and tempo_note.
 * Each refresh targets the ids returned by getIdList.
 */
package com.dorrerix.metronome.wiget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.squareup.moshi.Moshi
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.MainActivity
import com.dorrerix.metronome.R
import com.dorrerix.metronome.utils.UMengEvent
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import java.math.BigDecimal
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class MyWidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * These action strings tie the PendingIntents built in onUpdate and the self-sent
         * broadcast to the branches of onReceive; ACTION_CLICK_PLAY is also forwarded as the
         * action of the MainActivity intent.
         */
        const val ACTION_CLICK_PLAY = "action_click_play"
        const val ACTION_CLICK_ROOT = "action_click_root"
        const val ACTION_UPDATE_DURATION = "action_update_duration"
        const val ACTION_UPDATE_TEMPO = "action_update_tempo"

        /**
         * Returns the ids of placed instances of this provider, or an empty array when none are
         * placed; both update actions loop over this list.
         */
        fun getIdList(context: Context): IntArray {
            return AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context.packageName, MyWidgetProvider::class.java.name)
            )
        }

        fun isInstalled(context: Context): Boolean {
            val idList = getIdList(context)
            if (idList.isEmpty()) {
                return false
            }
            // A lone invalid id counts as no widget placed.
            return !(idList.size == 1 && idList[0] == AppWidgetManager.INVALID_APPWIDGET_ID)
        }
    }

    /**
     * The platform calls onEnabled when the first instance is placed and onDisabled when the last
     * is removed, so each event name goes to UMengEvent once per such transition.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Timber.d("WidgetProviderLog onEnabled")
        context?.let {
            it.UMengEvent("My-Widget-Exposure")
        }
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Timber.d("WidgetProviderLog onDisabled")
        context?.let {
            it.UMengEvent("My-Widget-Delete")
        }
    }

    /**
     * Custom actions are handled here and never reach super; any other action, including the
     * system update broadcast, goes to super, which dispatches to onUpdate, onEnabled and
     * onDisabled.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_CLICK_ROOT -> {
                Timber.d("WidgetProviderLog onReceive ACTION_CLICK_ROOT")
                val newIntent = Intent(context, MainActivity::class.java).apply {
                    // 注意，必须设置该flag，否则报错android.util.AndroidRuntimeException: Calling startActivity() from outside of an Activity  context requires the FLAG_ACTIVITY_NEW_TASK flag.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(newIntent)
                context.UMengEvent("My-Widget-Click", mapOf("type" to "enter"))
            }
            ACTION_CLICK_PLAY -> {
                Timber.d("WidgetProviderLog onReceive ACTION_CLICK_PLAY")
                val newIntent = Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Setting the action lets MainActivity tell a play click from a plain open,
                    // since the root branch leaves it unset.
                    action = ACTION_CLICK_PLAY
                }
                context.startActivity(newIntent)
                context.UMengEvent("My-Widget-Click", mapOf("type" to "start"))
            }
            ACTION_UPDATE_DURATION -> {
                Timber.d("WidgetProviderLog onReceive ACTION_UPDATE")
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val idList = getIdList(context)
                // A new MainScope is created for each broadcast, so the widget loop after the
                // suspension runs on the main dispatcher.
                val mainScope = MainScope()
                mainScope.launchSafe {
                    // 请求练习时长（秒）
                    val seconds = suspendCancellableCoroutine<Int> { continuation ->
                        val call = GetNetworkCall("/practice/duration/widget", emptyMap()).createCall()
                        // suspendCancellableCoroutine turns OkHttp's callback into a suspend
                        // result. onFailure resumes with NetworkException, and the parse path
                        // resumes with an Int or a ParseDataException, so a failure is thrown at
                        // the suspension point and the widget loop below is skipped.
                        call.enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                            }

                            override fun onResponse(call: Call, response: Response) {
                                DealWithResponseUtil.dealWithResponse(response, continuation) { json ->
                                    try {
                                        val adapter = Moshi.Builder().build().adapter(Int::class.javaObjectType)
                                        val jsonObject = JSONObject(json)
                                        // If the body has a non-null data field, its string form
                                        // is parsed; otherwise the whole body is. For example,
                                        // {"data":5400} yields "5400" and then 5400.
                                        var data = json
                                        if (!jsonObject.isNull("data")) {
                                            data = jsonObject.optString("data")
                                        }
                                        Timber.d("parseData,json:$data")
                                        val result = adapter.fromJson(data)
                                        Timber.d("parseData,t:$result")
                                        // A JSON null parses to null and is rejected here. The
                                        // catch rewraps any exception, this one included, as
                                        // ParseDataException with the original message appended.
                                        if (result == null) {
                                            throw ParseDataException("解析网络数据错误")
                                        }
                                        continuation.resumeWith(Result.success(result))
                                    } catch (e: Exception) {
                                        Timber.d("parseData,error")
                                        val message = e.message ?: ""
                                        continuation.resumeWith(
                                            Result.failure(ParseDataException("解析网络数据错误: $message"))
                                        )
                                    }
                                }
                            }
                        })
                        // Cancelling the coroutine also cancels the in-flight request; the check
                        // avoids cancelling a call twice.
                        continuation.invokeOnCancellation {
                            if (!call.isCanceled()) {
                                call.cancel()
                            }
                        }
                    }
                    Timber.d("WidgetProviderLog duration: $seconds")
                    // Seconds become fractional hours: for example, 5400 s gives 1.5 h and 100 s
                    // about 0.0278 h.
                    val hours = (seconds.toDuration(DurationUnit.SECONDS)).toDouble(DurationUnit.HOURS)
                    // Building from the double's string keeps its short decimal form. Two places
                    // rounded half up then turn 1.5 into 1.50 and 0.0278 into 0.03.
                    val bigDecimal = BigDecimal(hours.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    Timber.d("WidgetProviderLog hours: $bigDecimal")
                    // Read once the hours are in, so a beat picked meanwhile is not undone; falls
                    // back to 4/4 when no beat has been stored.
                    val tempoCount = BaseValue["tempo_count", 4]
                    val tempoNote = BaseValue["tempo_note", 4]
                    for (id in idList) {
                        val remoteViews = RemoteViews(context.packageName, R.layout.my_widget_layout)
                        remoteViews.setTextViewText(R.id.tvTime, bigDecimal.toString())
                        remoteViews.setTextViewText(R.id.tvBeat, "$tempoCount/$tempoNote")
                        // partiallyUpdateAppWidget merges these texts into the existing views, so
                        // the click PendingIntents set in onUpdate are kept; a full
                        // updateAppWidget here would drop them.
                        appWidgetManager.partiallyUpdateAppWidget(id, remoteViews)
                    }
                }
            }
            // This synchronous branch refreshes only the beat text and leaves the shown hours as
            // they are.
            ACTION_UPDATE_TEMPO -> {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val idList = getIdList(context)
                val tempoCount = BaseValue["tempo_count", 4]
                val tempoNote = BaseValue["tempo_note", 4]
                for (id in idList) {
                    val remoteViews = RemoteViews(context.packageName, R.layout.my_widget_layout)
                    remoteViews.setTextViewText(R.id.tvBeat, "$tempoCount/$tempoNote")
                    appWidgetManager.partiallyUpdateAppWidget(id, remoteViews)
                }
            }
            else -> super.onReceive(context, intent)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Timber.d("WidgetProviderLog  onUpdate")
        // 1.遍历所有小部件的id
        for (appWidgetId in appWidgetIds) {
            // Both intents are explicit to this provider, so widget clicks come back to onReceive.
            val intent1 = Intent(context, MyWidgetProvider::class.java)
            intent1.action = ACTION_CLICK_ROOT
            // Both PendingIntents share request code 0 but differ in action, so Intent equality
            // keeps them apart instead of one overwriting the other under FLAG_UPDATE_CURRENT.
            val intent2 = Intent(context, MyWidgetProvider::class.java)
            // FLAG_IMMUTABLE satisfies the explicit mutability flag that Android 12 and later
            // require on every PendingIntent.
            intent2.action = ACTION_CLICK_PLAY
            // 将PendingIntent返回给RemoteViews调用(使用"PendingIntent.getBroadcast"方法发送广播)
            val pencdingIntent1 = PendingIntent.getBroadcast(
                context,
                0,
                intent1,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // 将PendingIntent返回给RemoteViews调用(使用"PendingIntent.getBroadcast"方法发送广播)
            val pencdingIntent2 = PendingIntent.getBroadcast(
                context,
                0,
                intent2,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            //这个是得到小的widget的视图。
            val remoteViews = RemoteViews(context.packageName, R.layout.my_widget_layout)
            //为根布局和播放按钮注册点击
            remoteViews.setOnClickPendingIntent(R.id.widgetRoot, pencdingIntent1)
            remoteViews.setOnClickPendingIntent(R.id.imageButton, pencdingIntent2)
            //第二个参数RemoteViews,把所有的要显示在小部件的所有控件的集合也是传给appWidgetManager的第二个参数(它不知道你的布局长什么样，它只需要你给他个RemoteViews。)
            // 最后appWedgetManager对象来个更新。
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }
        // updateAppWidget replaced each whole view, so its text fields fall back to the layout's
        // defaults; this self-sent broadcast then fills in the hours and beat through onReceive.
        val intent = Intent(context, MyWidgetProvider::class.java)
        intent.action = ACTION_UPDATE_DURATION
        context.sendBroadcast(intent)
    }

}
