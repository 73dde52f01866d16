/*
 * Drives a level-based game screen: it holds the chosen game, that game's level list from the
 * server, the current level and the player's highest reached level, and exposes them through
 * LiveData. enterGame has to run first, because it sets the game whose id is used in every request
 * path and preference key, and it then fetches the level list. Picking a level fetches that
 * level's detail, downloads each section's MIDI file, turns its early notes into Note objects and
 * publishes the sections. Submitting scores posts a record, reloads the list and posts a
 * GamePassEvent. Every request goes through awaitResponse, which turns an OkHttp callback into a
 * suspending call and parses the body by the reified result type.
 */
package com.dorrerix.metronome.game.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import org.greenrobot.eventbus.EventBus
import com.leff.midi.MidiFile
import com.leff.midi.event.MidiEvent
import com.leff.midi.event.NoteOff
import com.leff.midi.event.NoteOn
import com.squareup.moshi.Types
import com.dorrerix.metronome.entity.GameDetail
import com.dorrerix.metronome.data.entity.GameEntity
import com.dorrerix.metronome.data.entity.GameListEntity
import com.dorrerix.metronome.data.entity.GameResponse
import com.dorrerix.metronome.data.entity.GameSection
import com.dorrerix.security.SecurityUtil
import com.dorrerix.metronome.event.GamePassEvent
import logging.AppLogger
import com.dorrerix.network.ApiConfig
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.HandleResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ServerException
import com.dorrerix.network.ErrorMapper
import com.dorrerix.network.JsonCheck
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import prefs.PrefsManager
import com.dorrerix.network.call.RequestFactory
import com.dorrerix.network.call.GetRequest
import com.dorrerix.network.call.PostRequest
import com.dorrerix.network.call.RequestOptions
import app.score.Note
import app.score.NoteScore
import com.dorrerix.metronome.game.toAverage
import com.dorrerix.metronome.game.toStarCount
import app.util.MoshiHolder
import util.downloadFile
import com.dorrerix.base.utils.launchSafe
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

class GameViewModel: ViewModel() {
    /**
     * Set by enterGame; while it is null, the request paths and preference keys below are built
     * with the text null in place of an id.
     */
    private var game: GameListEntity? = null

    /**
     * The level last passed to selectLevel; submitScore sends its itemId, or null if no level has
     * been picked yet.
     */
    private var currentLevel: GameEntity? = null

    /**
     * Set true when a level's detail starts loading, and false when its sections are published or
     * the load fails.
     */
    val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    //当前关卡
    private val level = MutableLiveData<Int>()

    /**
     * Replaced on each loadGameList; lookups by level number and getLastLevel read this list, so
     * they find nothing until the first load finishes.
     */
    private val gameEntities: MutableLiveData<List<GameEntity>> = MutableLiveData<List<GameEntity>>()

    /**
     * Published only after notes have been built for every section of the selected level.
     */
    val sections: MutableLiveData<List<GameSection>> = MutableLiveData<List<GameSection>>()

    //用户最大关卡
    private var userMaxLevel = 1

    // The level being loaded; a newer pick cancels it so only the last pick's notes arrive.
    private var levelJob: Job? = null

    /**
     * Because the list load runs asynchronously, a level lookup made right after this call may
     * find no entity.
     */
    fun enterGame(entity: GameListEntity) {
        game = entity

        // A highest level of 0 or less from the server is raised to 1, so the first level always
        // counts as reached.
        userMaxLevel = entity.userMaxLevel.coerceAtLeast(1)

        // Starts at the level saved by selectLevel for this game id, or 1 if none was saved.
        level.value =
            PrefsManager.get("game_level" + entity.id, 1)

        loadGameList()
    }

    /**
     * Does nothing when no entity has the next number, for example on the last level or before the
     * list loads, because selectLevelByNumber returns early.
     */
    fun nextLevel() {
        selectLevelByNumber(getLevel() + 1)
    }

    fun submitScore(scoreList: List<NoteScore>) {
        // Each entry holds a note's id and its total score; the array is sent with the record as
        // the per-section scores.
        val jsonArray = JSONArray()

        for (noteScore in scoreList) {
            val jsonObject = JSONObject()
            jsonObject.put("id", noteScore.id)
            jsonObject.put("score", noteScore.score.totalScore)

            jsonArray.put(jsonObject)
        }

        // total is the highest possible sum at 100 per scored note, so three notes give 300.
        // unlock is read now, from the current level and highest level at the time of the call,
        // not after the request.
        val records = mapOf(
            "gameId" to game?.id,
            "gameItemId" to currentLevel?.itemId,
            "score" to scoreList.toAverage(),
            "stars" to scoreList.toStarCount(),
            "total" to scoreList.size * 100,
            "unlock" to canUnlockNext(),
            "gameSectionScoreList" to jsonArray
        )

        // If awaitResponse throws, the list reload and the GamePassEvent are both skipped.
        viewModelScope.launchSafe {
            val request: RequestFactory = PostRequest(
                RequestOptions("/game/user/record/save", records, true, false)
            )
            // Any is the result type, so an empty body is also accepted as success.
            awaitResponse<Any>(request)

            loadGameList()
            EventBus.getDefault().post(GamePassEvent())
        }
    }

    /**
     * An unknown number is ignored and the current level stays as it is.
     */
    fun selectLevelByNumber(number: Int) {
        val entity = gameEntities.value?.firstOrNull { it.level == number } ?: return

        selectLevel(entity)
    }

    fun selectLevel(gameEntity: GameEntity) {
        currentLevel = gameEntity

        level.value = gameEntity.level

        // The highest level only grows here, so picking a lower level never lowers it;
        // canUnlockNext compares against this value.
        if (gameEntity.level > userMaxLevel) {
            userMaxLevel = gameEntity.level
        }

        // Saved so that enterGame reopens this game at this level next time.
        PrefsManager.put(
            "game_level" + game?.id,
            gameEntity.level
        )

        levelJob?.cancel()
        // The error handler clears loading, so a failed fetch, download or parse does not leave
        // the loading state on.
        levelJob = viewModelScope.launchSafe(onError = {
            loading.value = false
        }) {
            loading.value = true
            // Suspends until the detail request returns; cancelling levelJob also cancels the HTTP
            // call through awaitResponse.
            val detail: GameDetail = fetchDetail(gameEntity)

            val gameSectionList = detail.gameSectionList

            // Sections are handled one after another; one bad section aborts the whole level, and
            // nothing is published.
            for (section in gameSectionList) {
                val noteOns = ArrayList<NoteOn>()
                val noteOffs = ArrayList<NoteOff>()

                //加载 Midi
                val midiFile = downloadFile(section.midUrl)

                val midi = MidiFile(midiFile)

                // Ticks per quarter note, used below to turn a tick into whole beats.
                val resolution = midi.resolution

                // Events from all tracks are appended in track order, not sorted by tick, so the
                // NoteOn and NoteOff sequences below run track by track.
                val events = ArrayList<MidiEvent>()
                midi.tracks.forEach { track ->
                    events.addAll(track.events)
                }

                for (d in events) {
                    if (d is NoteOn) {
                        AppLogger.log("noteOn:$d")
                        // Integer division keeps only notes that start in the first four beats.
                        // With resolution 480, tick 1919 gives 3 and is kept, while tick 1920
                        // gives 4 and is dropped.
                        if (d.tick / resolution < 4L) {
                            noteOns.add(d)
                        }
                    } else if (d is NoteOff) {
                        AppLogger.log("noteOff:$d")

                        // A NoteOff is kept only while a kept NoteOn waits for its end, so a
                        // dropped note's end is dropped with it.
                        if (noteOffs.size < noteOns.size) {
                            noteOffs.add(d)
                        }
                    }
                }
                AppLogger.log("noteOnList:${noteOns.size},noteOffList:${noteOffs.size}")
                AppLogger.log("resolution:${midi.resolution}")

                // An unequal count means a kept note has no end, and the exception sends the level
                // to the error handler.
                if (noteOns.size != noteOffs.size) {
                    throw RuntimeException("关卡数据错误")
                }

                // The i-th NoteOn is paired with the i-th NoteOff by position only, not by pitch
                // or channel.
                noteOns.forEachIndexed { i, d ->
                    section.noteList.add(
                        Note(
                            midi.resolution,
                            d.tick,
                            noteOffs[i].tick,
                            d.noteValue
                        )
                    )
                }
            }

            // Checked after the loop, so an empty section list skips the loop and fails here
            // instead of publishing an empty list.
            if (gameSectionList.isEmpty()) {
                throw RuntimeException("关卡数据为空")
            }

            // Observers get the sections only once every section's notes are built.
            sections.value = gameSectionList

            loading.value = false
        }
    }

    /**
     * Requests a level's detail by its itemId and parses the body as GameDetail.
     */
    private suspend fun fetchDetail(gameEntity: GameEntity): GameDetail {
        val request: RequestFactory = GetRequest(
            RequestOptions("/game/item/detail/" + gameEntity.itemId, emptyMap<String, Any>(), true, false)
        )
        return awaitResponse(request)
    }

    //发起请求并按类型解析返回数据，加密数据先校验签名和请求 id
    private suspend inline fun <reified T : Any> awaitResponse(request: RequestFactory): T {
        // The OkHttp call is enqueued inside the suspend block, and its callback resumes the
        // coroutine with either the parsed value or an exception.
        return suspendCancellableCoroutine { cont ->
            try {
                val call = request.newCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        AppLogger.log("networklog onFailure")
                        cont.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        AppLogger.log("networklog onResponse code: " + response.code)
                        val config = request.options
                        AppLogger.log("networklog HandleResponseUtil handle code: " + response.code)
                        // A 500 is let through because its body may still hold an API result; any
                        // other unsuccessful code ends with a NetworkException.
                        if (!response.isSuccessful && response.code != 500) {
                            response.close()
                            cont.resumeWithException(NetworkException(response.message))
                        } else {
                            try {
                                AppLogger.log("networklog handleResponse response code: " + response.code + " body: " + response.body)
                                val url = response.request.url
                                var content = response.body?.string() ?: ""
                                // For Any, an empty body counts as success, which is what
                                // submitScore relies on.
                                val isAny = T::class == Any::class
                                val result: T
                                if (content.isEmpty() && isAny) {
                                    result = Any() as T
                                } else {
                                    if (content.isEmpty()) {
                                        throw NetworkException("response 数据为空")
                                    }
                                    // A 500 body must be JSON that HandleResponseUtil accepts as
                                    // an API result; anything else becomes a ServerException with
                                    // code 500.
                                    if (response.code == 500) {
                                        if (!JsonCheck.isJson(content) || !HandleResponseUtil.isApiResult(JSONObject(content))) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        HandleResponseUtil.handleResult(content, config.handleError, url)
                                    } else if (JsonCheck.isJson(content)) {
                                        HandleResponseUtil.handleResult(content, config.handleError, url)
                                    }
                                    // Encrypted replies pass three steps in order: a signature
                                    // check on the data field, decryption, and a match of the
                                    // request id against the options; any mismatch becomes a
                                    // ServerException.
                                    if (config.encrypt) {
                                        val jsonObject = JSONObject(content)
                                        val sign = jsonObject.optString("sign")
                                        val securityData = jsonObject.optString("data")
                                        if (!SecurityUtil.verify(securityData, sign)) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        val decrypted = JSONObject(SecurityUtil.decrypt(securityData))
                                        if (decrypted.optString("qzRequestId") != config.requestId) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        val data = decrypted.optString("data")
                                        val moshi = MoshiHolder.moshi
                                        // For a List, the element class is loaded by name from the
                                        // reified type argument through Class.forName, with
                                        // kotlin.String mapped to java.lang.String because the
                                        // Kotlin name is not a loadable JVM class.
                                        val parsed: T? = if (T::class == List::class) {
                                            val elementType = typeOf<T>().arguments.firstOrNull()?.type
                                            if (elementType == null) {
                                                null
                                            } else {
                                                val elementClass: Class<*> =
                                                    if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                                                moshi.adapter<T>(Types.newParameterizedType(List::class.java, elementClass)).fromJson(data)
                                            }
                                        } else {
                                            moshi.adapter(T::class.java).fromJson(data)
                                        }
                                        result = parsed ?: throw ParseDataException("moshi fromJson return null json: " + data)
                                    } else {
                                        // Plain replies are parsed by kind: Any needs no parsing,
                                        // a List is parsed by element class, and any other type is
                                        // read from the data field.
                                        val kClass = T::class
                                        if (kClass == Any::class) {
                                            result = Any() as T
                                        } else if (kClass == List::class) {
                                            // An empty body or {} yields an empty list, built by
                                            // parsing [].
                                            if (content.isNotEmpty() && content != "{}") {
                                                if (JsonCheck.isJson(content)) {
                                                    // When JsonCheck accepts the body, its data field is
                                                    // parsed instead of the whole body.
                                                    content = JSONObject(content).optString("data")
                                                }
                                                val elementType = typeOf<T>().arguments.firstOrNull()?.type
                                                    ?: throw ParseDataException("typeOf return null")
                                                val elementClass: Class<*> =
                                                    if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                                                result = MoshiHolder.moshi.adapter<T>(Types.newParameterizedType(List::class.java, elementClass)).fromJson(content)
                                                    ?: throw ParseDataException("moshi fromJson return null json: " + content)
                                            } else {
                                                val elementType = typeOf<T>().arguments.firstOrNull()?.type
                                                    ?: throw ParseDataException("typeOf return null")
                                                val elementClass: Class<*> =
                                                    if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                                                result = MoshiHolder.moshi.adapter<T>(Types.newParameterizedType(List::class.java, elementClass)).fromJson("[]")
                                                    ?: throw ParseDataException("moshi fromJson return null json: " + "[]")
                                            }
                                        } else {
                                            val adapter = MoshiHolder.moshi.adapter(T::class.java)
                                            val jsonObject = JSONObject(content)
                                            // A non-null data field is parsed; otherwise the whole
                                            // body is. For String the text is returned as is,
                                            // without Moshi.
                                            val data = if (!jsonObject.isNull("data")) {
                                                jsonObject.optString("data")
                                            } else {
                                                content
                                            }
                                            result = if (T::class.java == String::class.java) {
                                                data as T
                                            } else {
                                                adapter.fromJson(data)
                                                    ?: throw ParseDataException("moshi fromJson return null content: " + content)
                                            }
                                        }
                                    }
                                    AppLogger.log("okhttp result :" + result)
                                }
                                cont.resume(result)
                            } catch (e: Exception) {
                                // The error is reported through ApiConfig first, and then the
                                // coroutine is resumed with the same exception.
                                ApiConfig.reportError(ErrorMapper.map(e))
                                cont.resumeWithException(e)
                            }
                        }
                    }
                })

                // Cancelling the coroutine, as selectLevel does through levelJob, also cancels the
                // HTTP call.
                cont.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            } catch (e: Exception) {
                // Failures before the callback is set up, such as building the call, come out as a
                // NetworkException.
                cont.resumeWithException(NetworkException(e.message ?: ""))
            }
        }
    }

    fun getLevel(): Int {
        // Falls back to 1 before enterGame sets a level.
        return level.value ?: 1
    }

    /**
     * Returns the mutable LiveData itself, so callers can both observe and set the current level.
     */
    fun getLevelData(): MutableLiveData<Int> {
        return level
    }

    fun getGameEntities(): MutableLiveData<List<GameEntity>> {
        return gameEntities
    }

    /**
     * Returns the entity whose number equals the current level, or null if the list is not loaded
     * or has no such level.
     */
    fun findEntityAtLevel(): GameEntity? {
        var findGame: GameEntity? = null

        val entities = gameEntities.value
        if (entities != null) {
            for (item in entities) {
                if (item.level == getLevel()) {
                    findGame = item
                    break
                }
            }
        }

        return findGame
    }

    //加载关卡列表
    fun loadGameList() {
        // Replaces gameEntities with the server's list; runs from enterGame and after each
        // successful score save.
        viewModelScope.launchSafe {
            val request: RequestFactory = GetRequest(
                RequestOptions("/game/item/list/${game?.id}", emptyMap<String, Any>(), true, false)
            )
            val data: GameResponse = awaitResponse(request)

            gameEntities.value = data.gameItemList
        }
    }

    fun getLastLevel(): Int {
        // This is the number on the list's last entry, not its largest number, and it is 0 while
        // no list is loaded.
        return gameEntities.value?.lastOrNull()?.level ?: 0
    }

    fun canUnlockNext(): Boolean {
        // Example: with highest level 3 and last level 5, playing level 3 gives true, while
        // playing level 2 gives false; with highest and last both 5, playing level 5 gives false.
        return getLevel() == userMaxLevel && !isAtLastLevel()
    }

    fun isAtLastLevel(): Boolean {
        // Before the list loads, getLastLevel returns 0, so this is false unless the current level
        // is 0.
        return getLevel() == getLastLevel()
    }
}
