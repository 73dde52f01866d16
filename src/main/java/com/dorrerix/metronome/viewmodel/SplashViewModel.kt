/*
 * Drives the splash start-up. On creation it refreshes VIP state for a saved session, or else logs
 * in as a tourist. It then stores the result and waits until 500 ms have passed since the request
 * began before firing goMain. Each request suspends on an OkHttp call that is cancelled together
 * with its coroutine.
 */
package com.dorrerix.metronome.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.SingleLiveEvent
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.entity.LoginEntity
import com.dorrerix.metronome.entity.VipInfo
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.network.call.PostNetworkCall
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

class SplashViewModel: ViewModel() {

    /**
     * Fired at the end of either path, both after success and from the onError lambda, so the
     * splash moves on even when a request fails.
     */
    val goMain = SingleLiveEvent<Any>()

    /**
     * Set by whichever path runs, just before its request, and read after the reply.
     */
    private var startTime = 0L

    init {
        viewModelScope.launchSafe {
            // Skipping login needs both a non-empty token and a stored user; if either is missing,
            // a tourist login runs instead.
            if (BaseValue.token.isNotEmpty() && UserUtil.getUser() != null) {
                getVipState()
            } else {
                login()
            }
        }
    }

    private suspend fun login() {
        // Launches its own coroutine, so this suspend function returns without waiting for the
        // request.
        viewModelScope.launchSafe(onError = {
            goMain.call()
        }) {
            // 保证启动页至少显示 500 毫秒
            startTime = System.currentTimeMillis()
            val networkCall: NetworkCall = PostNetworkCall("/login/tourist", mapOf())
            val loginResult = suspendCancellableCoroutine<LoginEntity> { continuation ->
                val call = networkCall.createCall()
                call.enqueue(LoginCallback(continuation))
                continuation.invokeOnCancellation(LoginCancelHandler(call))
            }
            // Token and user are saved before goMain fires, so they are in place when it is
            // observed.
            BaseValue.saveToken(loginResult.token)
            UserUtil.saveUser(loginResult.user)
            val spend = System.currentTimeMillis() - startTime
            // Example: a 120 ms request leaves 380 ms to wait, while a 700 ms one gives -200,
            // which is clamped to 0.
            val delay = 500 - spend
            delay(if (delay > 0) delay else 0)
            goMain.call()
        }
    }

    private fun getVipState() {
        viewModelScope.launchSafe(onError = {
            goMain.call()
        }) {
            // 保证启动页至少显示 500 毫秒
            startTime = System.currentTimeMillis()
            val networkCall: NetworkCall = GetNetworkCall("/vip/state", mapOf())
            val vipInfoResult = suspendCancellableCoroutine<VipInfo> { continuation ->
                val call = networkCall.createCall()
                call.enqueue(VipStateCallback(continuation))
                continuation.invokeOnCancellation(VipStateCancelHandler(call))
            }
            // The VIP info is saved before the minimum-display wait and goMain.
            UserUtil.saveVipInfo(vipInfoResult)
            val spend = System.currentTimeMillis() - startTime
            val delay = 500 - spend
            delay(if (delay > 0) delay else 0)
            goMain.call()
        }
    }

}
