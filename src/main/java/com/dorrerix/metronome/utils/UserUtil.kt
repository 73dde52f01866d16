/*
 * Stores the signed-in User as Moshi JSON in BaseValue under one key, and an empty stored string
 * means no user. isVip and saveVipInfo read that record back, and logout blanks both it and the
 * token.
 */
package com.dorrerix.metronome.utils

import com.squareup.moshi.Moshi
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.entity.User
import com.dorrerix.metronome.entity.VipInfo

object UserUtil {
    private const val KEY_USER_ENTITY = "key_user_entity"

    fun saveUser(user: User) {
        BaseValue.save(
            KEY_USER_ENTITY,
            Moshi.Builder().build().adapter(User::class.java).toJson(user)
        )
    }

    fun getUser(): User? {
        val userJson = BaseValue.get(KEY_USER_ENTITY, "")
        if (userJson.isEmpty()) {
            return null
        } else {
            return Moshi.Builder().build().adapter(User::class.java).fromJson(userJson)
        }
    }

    fun isVip(): Boolean {
        // False when there is no user or vipInfo, or when validVip is not true.
        return getUser()?.vipInfo?.validVip == true
    }

    fun saveVipInfo(vipInfo: VipInfo) {
        // Does nothing when no user is stored, so VIP info is dropped until saveUser has run.
        getUser()?.let {
            it.vipInfo = vipInfo
            saveUser(it)
        }
    }

    fun logout() {
        BaseValue.saveToken("")
        BaseValue.save(KEY_USER_ENTITY, "")
    }
}
