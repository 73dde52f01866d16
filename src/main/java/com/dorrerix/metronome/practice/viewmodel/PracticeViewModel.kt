/*
 * Loads the game list once when the ViewModel is created and publishes it through gameList. An
 * OkHttp GET to /game/list is turned into a suspending call with suspendCancellableCoroutine. The
 * callback resumes it with the parsed list, a NetworkException or a ParseDataException, and
 * cancelling the coroutine cancels the HTTP call. The body may be a bare JSON array or an object
 * whose "data" field holds the array.
 */
package com.dorrerix.metronome.practice.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.entity.GameListEntity
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.network.isJSONObject
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class PracticeViewModel: ViewModel() {

    val gameList = MutableLiveData<List<GameListEntity>>()
    init {
        viewModelScope.launchSafe {
            // Suspends until a callback resumes the continuation; an exception resumed here is
            // thrown at this point, so gameList is not assigned.
            val list = suspendCancellableCoroutine<List<GameListEntity>> { continuation ->
                val networkCall: NetworkCall = GetNetworkCall("/game/list", emptyMap())
                val call = networkCall.createCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation) { body: String ->
                            try {
                                val result = ArrayList<GameListEntity>()
                                // The list may be wrapped in a "data" field of a JSON object
                                val data = if (body.isJSONObject()) JSONObject(body).optString("data") else body
                                // Both {"data":[...]} and {"data":"[...]"} yield the array text
                                // through optString; a missing data key makes JSONArray throw,
                                // which ends as a ParseDataException.
                                val array = JSONArray(data)
                                if (GameListEntity::class.java.name == String::class.java.name) {
                                    for (i in 0 until array.length()) {
                                        @Suppress("CAST_NEVER_SUCCEEDS")
                                        result.add(array.getString(i) as GameListEntity)
                                    }
                                } else {
                                    // Each element is decoded on its own; elements that decode to
                                    // null are skipped instead of failing the whole list.
                                    val adapter = Moshi.Builder().build().adapter(GameListEntity::class.java)
                                    for (i in 0 until array.length()) {
                                        adapter.fromJson(array.optString(i))?.let { result.add(it) }
                                    }
                                }
                                continuation.resume(result)
                            } catch (e: Exception) {
                                // Any JSON or Moshi error is wrapped so the caller sees one parse
                                // exception type.
                                continuation.resumeWithException(
                                    ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef: " + (e.message ?: ""))
                                )
                            }
                        }
                    }
                })
                // Cancelling the coroutine, for example when viewModelScope is cleared, cancels
                // the OkHttp call in flight; the isCanceled check avoids cancelling it twice.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            }
            // Assigning value needs the main thread, which viewModelScope's default dispatcher
            // provides.
            gameList.value = list
        }
    }
}
