/*
 * Holds two nullable strings and makes them Parcelable: writeToParcel writes first and then
 * second, and the Parcel constructor, used by CREATOR, reads them back in that same order.
 */
package com.lannovia.exhibition.base

import android.os.Parcel
import android.os.Parcelable

class StringPair : Parcelable {
    var first: String? = null
    var second: String? = null

    /**
     * Leaves both values null.
     */
    constructor() {}

    constructor(first: String, second: String) {
        this.first = first
        this.second = second
    }

    /**
     * The read order must match the write order in writeToParcel, or the values arrive swapped.
     */
    constructor(`in`: Parcel) {
        first = `in`.readString()
        second = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(first)
        dest.writeString(second)
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StringPair> = object : Parcelable.Creator<StringPair> {
            override fun createFromParcel(source: Parcel): StringPair? {
                return StringPair(source)
            }

            override fun newArray(size: Int): Array<StringPair?> {
                return arrayOfNulls(size)
            }
        }
    }
}
