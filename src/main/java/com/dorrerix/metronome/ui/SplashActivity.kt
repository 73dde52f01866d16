/*
 * Runs the launch screen: it styles the status bar, hands the ad container to a splash-ad manager,
 * then picks a start-up path from the stored session. With a saved token and cached user it
 * fetches VIP state, and otherwise it performs a tourist login. Both requests wrap an OkHttp
 * callback in a cancellable coroutine and unwrap an optional "data" envelope with Moshi. Results
 * are saved through UserUtil and BaseValue before navigation. The shared startTime lets goMain
 * keep the splash visible for a minimum time, while non-VIP users are passed to the ad manager
 * instead.
 */
package com.dorrerix.metronome.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.squareup.moshi.Moshi
import com.dorrerix.ad.SplashManagerNew
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.MainActivity
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.entity.LoginEntity
import com.dorrerix.metronome.entity.VipInfo
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.PostNetworkCall
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class SplashActivity : BaseActivity(R.layout.activity_splash) {

    /**
     * Set when each network request starts and read by goMain. If it is still 0, the computed
     * duration is huge and goMain adds no delay.
     */
    private var startTime: Long = 0

    private val mSplashManager by lazy { MySplashManagerNew(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).apply {
            statusBarColor(R.color.black)
            // Pushes the ad container down by the status bar height so the ad is not drawn under
            // the bar.
            titleBarMarginTop(findViewById<FrameLayout>(R.id.adLayout))
            init()
        }
        // Only hands over the container here; the ad flow is started later by getAdConfig, and
        // only for non-VIP users.
        mSplashManager.onCreate(findViewById<FrameLayout>(R.id.adLayout))
        getUserData()
    }

    private fun getUserData() {
        lifecycleScope.launchSafe {
            // Both a non-empty token and a cached user are required; if either is missing, a fresh
            // tourist login runs.
            if (BaseValue.token.isNotEmpty() && UserUtil.getUser() != null) {
                getVipState()
            } else {
                login()
            }
        }
    }

    /**
     * Any failure, whether a network error or a parse error, goes to onError, which opens the main
     * screen without the guide.
     */
    suspend fun login() {
        lifecycleScope.launchSafe(onError = {
            goMain()
        }) {
            startTime = System.currentTimeMillis()
            val networkCall = PostNetworkCall("/login/tourist", mapOf())
            // Suspends until one of the OkHttp callbacks resumes the continuation with either the
            // parsed entity or an exception.
            val entity = suspendCancellableCoroutine<LoginEntity> { continuation ->
                val call = networkCall.createCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation) {
                            try {
                                val adapter = Moshi.Builder().build().adapter(LoginEntity::class.java)
                                val json = JSONObject(it)
                                // The payload is either wrapped in a "data" field or is the whole body
                                val data = adapter.fromJson(if (!json.isNull("data")) json.optString("data") else it)
                                    ?: throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef")
                                continuation.resumeWith(Result.success(data))
                            } catch (e: Exception) {
                                continuation.resumeWith(
                                    Result.failure(
                                        ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef: " + (e.message ?: ""))
                                    )
                                )
                            }
                        }
                    }
                })
                // If lifecycleScope is cancelled, for example when the activity is destroyed, the
                // pending HTTP call is cancelled too.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            }
            // Token and user are stored before navigating, so the next launch takes the
            // getVipState path.
            BaseValue.saveToken(entity.token)
            UserUtil.saveUser(entity.user)
            // Only a fresh login opens the guide screen.
            goMain(true)
        }
    }

    /**
     * Uses the same callback bridge and envelope handling as login. Failures also fall back to the
     * main screen.
     */
    private fun getVipState() {
        lifecycleScope.launchSafe(onError = {
            goMain()
        }) {
            startTime = System.currentTimeMillis()
            val networkCall = GetNetworkCall("/vip/state", mapOf())
            val vipInfoEntity = suspendCancellableCoroutine<VipInfo> { continuation ->
                val call = networkCall.createCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation) {
                            try {
                                val adapter = Moshi.Builder().build().adapter(VipInfo::class.java)
                                val json = JSONObject(it)
                                // The payload is either wrapped in a "data" field or is the whole body
                                val data = adapter.fromJson(if (!json.isNull("data")) json.optString("data") else it)
                                    ?: throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef")
                                continuation.resumeWith(Result.success(data))
                            } catch (e: Exception) {
                                continuation.resumeWith(
                                    Result.failure(
                                        ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef: " + (e.message ?: ""))
                                    )
                                )
                            }
                        }
                    }
                })
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            }
            UserUtil.saveVipInfo(vipInfoEntity)
            // VIP users skip the splash ad entirely. In the other branch nothing navigates here,
            // and leaving this screen is left to the ad manager through doGoMain.
            if (vipInfoEntity.validVip) {
                goMain()
            } else {
                mSplashManager.getAdConfig()
            }
        }
    }

    /**
     * Delays only for the part of the 500 ms minimum that has not yet passed since startTime. For
     * example, a 200 ms request waits 300 ms, while an 800 ms request gives -300, which is coerced
     * to 0.
     */
    private fun goMain(goGuide: Boolean = false) {
        lifecycleScope.launchSafe {
            val currentTime = System.currentTimeMillis()
            val duration = currentTime - startTime
            // Keep the splash visible for at least 500 ms
            val dur = (500 - duration).coerceAtLeast(0)
            delay(dur)
            if (goGuide) {
                startActivity(Intent(this@SplashActivity, GuideActivity::class.java))
            } else {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            }
            // Finishing removes the splash from the back stack, so pressing back does not return
            // to it.
            finish()
        }
    }

    /**
     * Connects the ad manager's hooks to this activity's navigation and to UserUtil's VIP check.
     */
    inner class MySplashManagerNew(activity: AppCompatActivity) : SplashManagerNew(activity) {
        override fun doGoMain() {
            // Opens the main screen without calling finish here, unlike goMain.
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        }

        override fun isVip(): Boolean {
            return UserUtil.isVip()
        }

        override fun goWebView(url: String) {
            val context: Context = this@SplashActivity
            val intent = Intent(this@SplashActivity, WebViewActivity::class.java)
            // The target URL is passed under the "extra_web_url" extra key.
            intent.putExtra("extra_web_url", url)
            context.startActivity(intent)
        }

        override fun goVip(url: String) {
            // Opens the VIP screen; the url argument is not forwarded in the intent.
            startActivity(Intent(this@SplashActivity, VipActivity::class.java))
        }
    }
}
