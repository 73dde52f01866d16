/*
 * Holds one game list entry that Moshi can read from JSON, with empty-string and zero defaults,
 * and that can be written to an Android Parcel and rebuilt from it.
 */
package com.dorrerix.metronome.entity

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameListEntity(
    val coverUrl: String = "",
    val userMaxLevel: Int =0,
    val totalStars: Int =0,
    val userCurrentStars:Int =0,
    val name: String = "",
    val id:Int=0):Parcelable {

    /**
     * The write order here must match the read order in createFromParcel; swapping two Int writes
     * would silently swap those fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverUrl)
        parcel.writeInt(userMaxLevel)
        parcel.writeInt(totalStars)
        parcel.writeInt(userCurrentStars)
        parcel.writeString(name)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GameListEntity> {
        override fun createFromParcel(parcel: Parcel): GameListEntity {
            return GameListEntity(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt())
        }

        override fun newArray(size: Int): Array<GameListEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameListEntity> = Creator()
    }
}
