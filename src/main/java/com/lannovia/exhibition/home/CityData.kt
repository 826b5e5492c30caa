/*
 * Holds a city's cid and cname as a Parcelable so they can travel in an Intent or Bundle. The
 * Parcel constructor reads the two strings back in the order writeToParcel writes them, cid first.
 * Changing that order on only one side would swap the values.
 */
package com.lannovia.exhibition.home

import android.os.Parcel
import android.os.Parcelable

/**
 * 选择城市数据
 */

class CityData(val cid: String, val cname: String) : Parcelable {

    constructor(`in`: Parcel) : this(
            `in`.readString(),
            `in`.readString()) {
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cid)
        dest.writeString(cname)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityData> = object : Parcelable.Creator<CityData> {
            override fun createFromParcel(source: Parcel): CityData {
                return CityData(source)
            }

            override fun newArray(size: Int): Array<CityData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
