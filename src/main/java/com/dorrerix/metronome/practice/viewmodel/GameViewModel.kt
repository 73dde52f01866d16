/*
 * Publishes the stored game level through LiveData, then starts a network call for the given game
 * id's item list.
 */
package com.dorrerix.metronome.practice.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.network.Network

class GameViewModel: ViewModel() {

    val level = MutableLiveData<Int>()

    fun getData(id: Int) {
        // Converted with toInt() before posting, so level always carries an Int.
        val levels = BaseValue.get("game_level", 1).toInt()
        // Setting value synchronously requires getData to run on the main thread.
        level.value = levels
        viewModelScope.launchSafe {
            Network.getOnly("/game/item/list/$id")
        }
    }
}
