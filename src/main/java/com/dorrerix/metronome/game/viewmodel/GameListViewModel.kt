/*
 * Fetches the game list from /game/list and publishes it through gameList. getData runs once at
 * construction and again on every later call. It wraps OkHttp's asynchronous enqueue in a
 * cancellable coroutine, so the callbacks resume the coroutine with a list or an exception.
 * Cancelling the coroutine also cancels the HTTP call. On failure it resumes with NetworkException
 * or ParseDataException, so the assignment to gameList is skipped and the old value stays.
 */
package com.dorrerix.metronome.game.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.MoshiHolder
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.metronome.data.entity.GameListEntity
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.isJSONObject
import java.io.IOException
import java.util.ArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class GameListViewModel : ViewModel() {
    val gameList = MutableLiveData<List<GameListEntity>>()

    init {
        // Concurrent calls start separate fetches, and whichever finishes last sets the value.
        getData()
    }

    fun getData() {
        viewModelScope.launchSafe {
            val networkCall = GetNetworkCall("/game/list", emptyMap())
            // gameList is assigned only after the coroutine resumes with a parsed list.
            gameList.value = suspendCancellableCoroutine<List<GameListEntity>> { continuation ->
                val call = networkCall.createCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A null IOException message becomes an empty string.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation) {
                            try {
                                val list = ArrayList<GameListEntity>()
                                // The body is either the data array itself or an object wrapping it in "data"
                                val data = if (it.isJSONObject()) JSONObject(it).optString("data") else it
                                // A body of the form [{...}] is parsed as it is, while
                                // {"data":[...]} is unwrapped first. If data is missing, optString
                                // yields an empty string, JSONArray throws, and the catch below
                                // turns that into ParseDataException.
                                val array = JSONArray(data)
                                if (GameListEntity::class.java.name == String::class.java.name) {
                                    for (i in 0 until array.length()) {
                                        list.add(array.getString(i) as GameListEntity)
                                    }
                                } else {
                                    val adapter = MoshiHolder.moshi.adapter(GameListEntity::class.java)
                                    for (i in 0 until array.length()) {
                                        // Elements for which the adapter returns null are dropped,
                                        // while exceptions thrown by the adapter abort the whole
                                        // parse.
                                        adapter.fromJson(array.optString(i))?.let { entity ->
                                            list.add(entity)
                                        }
                                    }
                                }
                                continuation.resume(list)
                            } catch (e: Exception) {
                                continuation.resumeWithException(ParseDataException("解析网络数据错误: ${e.message ?: ""}"))
                            }
                        }
                    }
                })
                // Cancelling the coroutine, for example when viewModelScope is cleared, cancels
                // the enqueued call. The isCanceled check avoids a second cancel.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            }
        }
    }
}
