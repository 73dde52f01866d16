/*
 * Persists a short list of BpmConfig entries as one JSON array string under the "bpm_config" key
 * in BaseValue, each element a Moshi-serialized config string. add and delete both read the whole
 * list, change it and rewrite it through save.
 */
package com.dorrerix.metronome.utils

import com.squareup.moshi.Moshi
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.entity.BpmConfig

import org.json.JSONArray

object BpmConfigUtil {
    fun getConfigs(): List<BpmConfig> {
        val list = mutableListOf<BpmConfig>()
        val bpmConfig = BaseValue.get("bpm_config", "")
        if (bpmConfig.isEmpty()) {
            return list
        }
        val json = JSONArray(bpmConfig)
        // An empty stored value returns an empty list, and an element Moshi turns into null is
        // skipped.
        repeat(json.length()) {
            Moshi.Builder().build().adapter(BpmConfig::class.java)
                .fromJson(json.optString(it))?.let {
                    list.add(it)
                }
        }
        return list
    }

    // Keeps at most the two most recent configs
    fun add(bpmConfig: BpmConfig) {
        val list = getConfigs().toMutableList()
        // Drops the oldest entry at index 0, e.g. [A, B] plus C becomes [B, C].
        if (list.size == 2) {
            list.removeAt(0)
        }
        list.add(bpmConfig)
        save(list)
    }

    private fun save(list: List<BpmConfig>) {
        val json = JSONArray()
        list.forEach {
            val configJson = Moshi.Builder().build().adapter(BpmConfig::class.java).toJson(it)
            json.put(configJson)
        }
        BaseValue.save("bpm_config", json.toString())
    }

    fun delete(bpmConfig: BpmConfig) {
        val list = getConfigs().toMutableList()
        // Removes only the first element equal to bpmConfig; if none matches, the unchanged list
        // is still saved.
        list.remove(bpmConfig)
        save(list)
    }

}
