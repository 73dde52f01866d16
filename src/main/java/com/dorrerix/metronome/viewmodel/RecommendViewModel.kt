/*
 * Loads recommendation cards once, when the ViewModel is created, and exposes them through
 * recommendList; report posts a card id back. The load wraps an enqueued OkHttp call in a
 * suspendable continuation, which either resumes with the parsed list or throws a NetworkException
 * or ParseDataException. Cancelling viewModelScope cancels the HTTP call, and the list is assigned
 * on the main thread that viewModelScope uses.
 */
package com.dorrerix.metronome.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.entity.RecommendEntity
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.Network
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.isJSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class RecommendViewModel : ViewModel() {

    /**
     * Has no value until a load succeeds; a failed load leaves it unset.
     */
    val recommendList: MutableLiveData<List<RecommendEntity>> = MutableLiveData()

    init {
        viewModelScope.launchSafe {
            val networkCall = GetNetworkCall(Network.baseUrl + "/base/app/recommend/card", emptyMap())
            // Suspends until one of the callbacks below resumes the continuation.
            val list = suspendCancellableCoroutine<List<RecommendEntity>> { continuation ->
                val call = networkCall.createCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation) {
                            try {
                                val result = ArrayList<RecommendEntity>()
                                // The list may come wrapped in a "data" field
                                val data = if (it.isJSONObject()) JSONObject(it).optString("data") else it
                                val array = JSONArray(data)
                                if (RecommendEntity::class.java.name == String::class.java.name) {
                                    // String items are taken as they are
                                    for (i in 0 until array.length()) {
                                        result.add(array.getString(i) as RecommendEntity)
                                    }
                                } else {
                                    // Each element is turned back into JSON text and decoded by
                                    // Moshi; elements that decode to null are skipped.
                                    val adapter = Moshi.Builder().build().adapter(RecommendEntity::class.java)
                                    for (i in 0 until array.length()) {
                                        adapter.fromJson(array.optString(i))?.let { item -> result.add(item) }
                                    }
                                }
                                continuation.resume(result)
                            } catch (e: Exception) {
                                // One bad element fails the whole list rather than being dropped.
                                continuation.resumeWithException(ParseDataException("解析网络数据错误: ${e.message ?: ""}"))
                            }
                        }
                    }
                })
                // Leaving the scope, for example when the ViewModel is cleared, cancels the
                // in-flight call.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            }
            recommendList.value = list
        }
    }

    /**
     * Posts the card id with type 1 without waiting for a result; the post is cancelled if the
     * ViewModel is cleared first.
     */
    fun report(cardId: String) {
        viewModelScope.launchSafe {
            Network.postOnly(
                Network.baseUrl + "/base/app/recommend/card/report",
                mapOf(
                    "cardId" to cardId,
                    "type" to 1
                )
            )
        }
    }
}
