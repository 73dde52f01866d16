/*
 * Makes a game list entry Parcelable for Android. writeToParcel writes the ten fields in a fixed
 * order and the nested creator reads them back in that same order, so adding or reordering a field
 * means changing both methods together.
 */
package com.dorrerix.metronome.data.entity

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

import app.score.GameMode
import com.dorrerix.base.utils.moshi.FallbackEnum

/**
 * 游戏关卡列表数据实体类
 */
@JsonClass(generateAdapter = true)
data class GameListEntity(
    val coverUrl: String = "",
    val userMaxLevel: Int = 0,
    val totalStars: Int = 0,
    val userCurrentStars: Int = 0,
    val name: String = "",
    val id: Int = 0,
    @FallbackEnum("Normal")
    val type: GameMode = GameMode.Normal,
    val url: String = "",
    val image: String = "",
    val coverRes: Int = 0
) : Parcelable {

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(coverUrl)
        out.writeInt(userMaxLevel)
        out.writeInt(totalStars)
        out.writeInt(userCurrentStars)
        out.writeString(name)
        out.writeInt(id)
        // The enum is written as its name. Renaming a GameMode constant makes valueOf throw on
        // read.
        out.writeString(type.name)
        out.writeString(url)
        out.writeString(image)
        out.writeInt(coverRes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameListEntity> = GameListEntityCreator()
    }

    class GameListEntityCreator : Parcelable.Creator<GameListEntity> {
        override fun createFromParcel(parcel: Parcel): GameListEntity {
            return GameListEntity(
                coverUrl = parcel.readString()!!,
                userMaxLevel = parcel.readInt(),
                totalStars = parcel.readInt(),
                userCurrentStars = parcel.readInt(),
                name = parcel.readString()!!,
                id = parcel.readInt(),
                type = GameMode.valueOf(parcel.readString()!!),
                url = parcel.readString()!!,
                image = parcel.readString()!!,
                coverRes = parcel.readInt()
            )
        }

        /**
         * Slots start null for the caller to fill.
         */
        override fun newArray(size: Int): Array<GameListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
