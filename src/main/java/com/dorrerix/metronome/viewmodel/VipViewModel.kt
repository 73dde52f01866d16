/*
 * Loads VIP purchase options and VIP status with HTTP GET requests and exposes them as LiveData
 * for the UI. On construction it starts both requests in parallel on viewModelScope, waits for
 * both, and then publishes the first two goods as the yearly and half-yearly offers. It then
 * stores the VIP info through UserUtil before posting it. getVipState repeats only the status
 * request. Both private helpers wrap an OkHttp enqueue in suspendCancellableCoroutine, so the
 * coroutine resumes from the HTTP callback, and cancelling the coroutine cancels the call.
 */
package com.dorrerix.metronome.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.entity.Goods
import com.dorrerix.metronome.entity.VipInfo
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.isJSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class VipViewModel : ViewModel() {
    /**
     * Written both by the init block and by getVipState, each time after UserUtil.saveVipInfo has
     * stored the same value.
     */
    val vipInfo = MutableLiveData<VipInfo>()

    //年付
    val yearGood = MutableLiveData<Goods>()

    //半年付
    val halfYearGood = MutableLiveData<Goods>()

    init {
        viewModelScope.launchSafe {
            // A failed request cancels its own deferred instead of throwing
            val deferredGoods = async {
                try {
                    requestList<Goods>("/vip/goods/v3")
                } catch (e: Exception) {
                    cancel()
                }
            }
            val deferredVipInfo = async {
                try {
                    request<VipInfo>("/vip/state")
                } catch (e: Exception) {
                    cancel()
                }
            }
            // awaitAll returns results in argument order, so index 0 is the goods list and index 1
            // is the VipInfo, which the casts below rely on.
            awaitAll(deferredGoods, deferredVipInfo).apply {
                if (size != 2) return@launchSafe
                (this.first() as List<Goods>).apply {
                    // If the goods list does not hold exactly two items (for example three), the
                    // whole launch block returns here, so neither the goods nor vipInfo are
                    // published.
                    if (this.size != 2) return@launchSafe
                    yearGood.value = this.first()
                    halfYearGood.value = this[1]
                }
                this[1].apply {
                    val vipInfo = this@apply as VipInfo
                    UserUtil.saveVipInfo(vipInfo)
                    this@VipViewModel.vipInfo.value = vipInfo
                }
            }
        }
    }

    /**
     * Refreshes only the status. The result is persisted through UserUtil and then assigned to
     * vipInfo, and a request failure propagates out of the block to launchSafe.
     */
    fun getVipState(){
        viewModelScope.launchSafe {
            vipInfo.value = request<VipInfo>("/vip/state").apply {
                UserUtil.saveVipInfo(this)
            }
        }
    }

    // GET request whose "data" field (or the whole body) is a JSON array of T
    private suspend inline fun <reified T> requestList(url: String): List<T> {
        val networkCall = GetNetworkCall(url, emptyMap())
        // The helper is inline with a reified T, so T::class.java is available at runtime for the
        // type check and the Moshi adapter.
        return suspendCancellableCoroutine { continuation ->
            val call = networkCall.createCall()
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }

                override fun onResponse(call: Call, response: Response) {
                    DealWithResponseUtil.dealWithResponse(response, continuation) {
                        try {
                            val list = ArrayList<T>()
                            // An object body gives its "data" field as text, while any other body
                            // is parsed as the array itself; for example, {"data":[1,2]} yields
                            // "[1,2]" and "[1,2]" stays as is.
                            val data = if (it.isJSONObject()) JSONObject(it).optString("data") else it
                            val array = JSONArray(data)
                            // String elements are taken directly from the array, and every other
                            // type is parsed element by element with Moshi.
                            if (T::class.java.name == String::class.java.name) {
                                for (i in 0 until array.length()) {
                                    list.add(array.getString(i) as T)
                                }
                            } else {
                                val adapter = Moshi.Builder().build().adapter(T::class.java)
                                for (i in 0 until array.length()) {
                                    // optString gives each element's JSON text, and null parse
                                    // results are skipped, so the list can be shorter than the
                                    // array.
                                    adapter.fromJson(array.optString(i))?.let { item -> list.add(item) }
                                }
                            }
                            continuation.resume(list)
                        } catch (e: Exception) {
                            continuation.resumeWithException(
                                ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef: " + (e.message ?: ""))
                            )
                        }
                    }
                }
            })
            // Cancelling the coroutine also cancels the HTTP call, and the isCanceled check avoids
            // cancelling it twice.
            continuation.invokeOnCancellation {
                if (!call.isCanceled()) {
                    call.cancel()
                }
            }
        }
    }

    // GET request whose "data" field (or the whole body) is a JSON object of T
    private suspend inline fun <reified T> request(url: String): T {
        val networkCall = GetNetworkCall(url, emptyMap())
        return suspendCancellableCoroutine { continuation ->
            val call = networkCall.createCall()
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }

                override fun onResponse(call: Call, response: Response) {
                    DealWithResponseUtil.dealWithResponse(response, continuation) {
                        try {
                            val adapter = Moshi.Builder().build().adapter(T::class.java)
                            // Throws if the body is not a JSON object, and that exception is
                            // turned into a ParseDataException below.
                            val json = JSONObject(it)
                            // A missing or JSON-null "data" field makes the whole body the source;
                            // for example, {"data":{"a":1}} parses {"a":1}, while {"a":1} is
                            // parsed whole.
                            val result = adapter.fromJson(if (!json.isNull("data")) json.optString("data") else it)
                                ?: throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef")
                            continuation.resume(result)
                        } catch (e: Exception) {
                            continuation.resumeWithException(
                                ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef: " + (e.message ?: ""))
                            )
                        }
                    }
                }
            })
            // Same cancellation link as in requestList, tying the OkHttp call's lifetime to the
            // waiting coroutine.
            continuation.invokeOnCancellation {
                if (!call.isCanceled()) {
                    call.cancel()
                }
            }
        }
    }
}
