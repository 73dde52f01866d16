/*
 * Shows a screen of instrument buttons; each tap logs an analytics event, posts the chosen
 * instrument code to the server, stores the returned user and closes the screen. selectInstrument
 * turns OkHttp's callback-based enqueue into a suspending call with suspendCancellableCoroutine,
 * so the result is awaited inside lifecycleScope. Parsing happens in the response callback, which
 * resumes the coroutine with either a User or a ParseDataException.
 */
package com.dorrerix.metronome.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.gyf.immersionbar.ktx.immersionBar
import com.umeng.analytics.MobclickAgent
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.entity.User
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.PostNetworkCall
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import com.squareup.moshi.Moshi

class InstrumentActivity : BaseActivity(R.layout.activity_instrument) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersionBar()
        initView()
        MobclickAgent.onEvent(this,"instrument_choice")
    }

    /**
     * Each button sends a fixed instrument code to the server, and the analytics event name is a
     * separate string, so changing one does not change the other.
     */
    private fun initView(){
        findViewById<MaterialButton>(R.id.pianoBtn).setOnClickListener {
            selectInstrument("PIANO")
            MobclickAgent.onEvent(this,"Piano")
        }
        findViewById<MaterialButton>(R.id.guitarBtn).setOnClickListener {
            selectInstrument("GUITAR")
            MobclickAgent.onEvent(this,"Guitar")
        }
        findViewById<MaterialButton>(R.id.ukuleleBtn).setOnClickListener {
            selectInstrument("UKULELE")
            MobclickAgent.onEvent(this,"Yukriri")
        }
        findViewById<MaterialButton>(R.id.guZhengBtn).setOnClickListener {
            selectInstrument("ZHENG")
            MobclickAgent.onEvent(this,"GuZheng")
        }
        findViewById<MaterialButton>(R.id.dajiBtn).setOnClickListener {
            selectInstrument("PERCUSSION")
            MobclickAgent.onEvent(this,"Percussion")
        }
        findViewById<MaterialButton>(R.id.otherBtn).setOnClickListener {
            selectInstrument("OTHER")
            MobclickAgent.onEvent(this,"Other")
        }
    }

    private fun selectInstrument(name: String) {
        lifecycleScope.launchSafe {
            val body: Map<String, String> = mapOf(
                "instrument" to (name)
            )
            val postNetworkCall = PostNetworkCall("/user/set/instrument", body)
            // Suspends until one of the OkHttp callbacks below resumes the continuation.
            val user = suspendCancellableCoroutine<User> { continuation ->
                val call = postNetworkCall.createCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A null exception message becomes an empty string, so NetworkException
                        // always gets a non-null message.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation) {
                            // Parse the "data" field when present, otherwise the whole body
                            try {
                                val adapter = Moshi.Builder().build().adapter(User::class.java)
                                val json = JSONObject(it)
                                // For a body like {"data":{...}}, optString returns the inner
                                // object's JSON text and only that is parsed; if "data" is missing
                                // or JSON null, the whole body is parsed as the User instead.
                                val data = adapter.fromJson(if (!json.isNull("data")) json.optString("data") else it)
                                    ?: throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef")
                                continuation.resume(data)
                            } catch (e: Exception) {
                                continuation.resumeWithException(
                                    ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef: " + (e.message ?: ""))
                                )
                            }
                        }
                    }
                })
                // If the coroutine is cancelled, for example when lifecycleScope ends with the
                // activity, the in-flight call is cancelled too.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            }
            // Reached only when a User was parsed; on any exception the user is not saved and the
            // screen stays open.
            UserUtil.saveUser(user)
            finish()
        }
    }

}
