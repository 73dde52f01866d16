/*
 * Collects the stored metronome settings into one MigrationData object and returns it through
 * result.success within the same call. Tempo comes from the JSON config under main_tempo_config
 * when that string is non-empty, and otherwise from four separate keys that default to -1. Some
 * values are re-encoded on the way. The sound choice becomes a position in a lookup array, the
 * page position becomes 0 or 2, and saved tempo configs become a JSON array of JSON strings. The
 * timer and playing fields are fixed values and are not read from storage.
 */
package metronome.ui

import app.instrument.InstrumentRepository
import app.metronome.MigrationApi
import app.metronome.MigrationData
import app.metronome.MigrationReply
import com.dorrerix.metronome.pigeon.impl.TempoConfig
import jsonutil.JsonHelper
import org.json.JSONArray
import prefs.PrefsManager

class SettingsFetcher : MigrationApi {
    override fun getAllMigrationData(result: MigrationReply<MigrationData>) {
        val migrationData = MigrationData.Builder().apply {
            setUserEntity(PrefsManager.get("key_user_entity", ""))
            val configString: String = PrefsManager.get("main_tempo_config", "")
            if (configString.isNotEmpty()) {
                // If the adapter yields null, beats, notes, unit and speed are not set at all for
                // this snapshot.
                JsonHelper.create().adapter(TempoConfig::class.java).fromJson(configString)?.let { config ->
                    setBeats(config.beat.count.toLong())
                    setNotes(config.beat.note.toLong())
                    setUnit(config.type.value.toLong())
                    setSpeed(config.tempo.toLong())
                }
            } else {
                val tempo = PrefsManager.get("bpm", -1)
                val unitIndex = PrefsManager.get("bpm_type", -1)
                val beatCount = PrefsManager.get(
                    "tempo_count", -1
                ).coerceAtMost(InstrumentRepository.oneToTen.last())
                val noteIndex = PrefsManager.get("tempo_note", -1)
                setBeats(beatCount.toLong())
                setNotes(noteIndex.toLong())
                setUnit(unitIndex.toLong())
                setSpeed(tempo.toLong())
            }
            val soundIndexArray = arrayOf(0, 2, 1, 3, 4, 9, 7, 5, 8)
            val soundValue = PrefsManager.get("sound", soundIndexArray[0])
            // Converts the stored value to its position in the array. A stored 9 gives 5, the
            // default 0 gives 0, and a value missing from the array gives -1.
            val soundNewValue = soundIndexArray.indexOf(soundValue)
            val soundTypeMap: Map<Any?, Any?> = mapOf("soundIndex" to soundNewValue)
            setSoundConfig(JsonHelper.create().adapter(Map::class.java).toJson(soundTypeMap))
            setEnableStressed(PrefsManager.get("enable_stressed", true))
            setShake(PrefsManager.get("shake", false))
            setFlightLight(PrefsManager.get("flight_light", false))
            // A non-empty value that is not numeric makes toLong throw NumberFormatException,
            // which aborts the whole snapshot.
            setCustomTime(PrefsManager.get("custom_time", "").let { timeString ->
                if (timeString.isEmpty()) -1L else timeString.toLong()
            })
            // The default equals the base used by isEvenPage, so a missing value has a difference
            // of 0, counts as even and yields 0L. The base plus 1 yields 2L.
            setPagePosition(PrefsManager.get(
                "page_position", 0x3FFFFFFF
            ).let { position -> if (position.isEvenPage()) 0L else 2L })
            setTimerEnabled(false)
            setTimerDuration(-1L)
            setTimerElapsed(-1L)
            val saveListData = PrefsManager.get("save_tempo_config", "")
            if (saveListData.isEmpty()) {
                setSavedTempoConfigs("")
            } else {
                // Malformed stored text makes the JSONArray constructor throw.
                val listData = JSONArray(saveListData)
                val newTempoJsonArray = JSONArray()
                for (i in 0 until listData.length()) {
                    val configData = JsonHelper.create().adapter(TempoConfig::class.java)
                        .fromJson(listData.optString(i)) ?: continue
                    val newTempoMap: Map<Any?, Any?> = mapOf("beats" to configData.beat.count,
                        "speed" to configData.tempo,
                        "notes" to configData.beat.note,
                        "unit" to configData.type.value,
                        "isBPM" to configData.isBpmConfig)
                    val newTempoJson = JsonHelper.create().adapter(Map::class.java).toJson(newTempoMap)
                    // Each item is put as an already-serialized string, so the output is an array
                    // of strings, not an array of objects.
                    newTempoJsonArray.put(newTempoJson)
                }
                setSavedTempoConfigs(newTempoJsonArray.toString())
            }
            setSaveTempoConfigNum(PrefsManager.get("save_tempo_config_num", -1L))
            setPlaying(false)
            // The same stored count fills both playNumber and lastPlayNumber.
            val playNumber = PrefsManager.get("MetronomePlayNumber", 0).toLong()
            setPlayNumber(playNumber)
            setLastPlayNumber(playNumber)
            setVipPlayed(PrefsManager.get("MetronomeVipPlayNumber", 0) > 0)
            setCodeStartTime(PrefsManager.get("code_start_time", 0L))
        }.build()
        result.success(migrationData)
    }
}
