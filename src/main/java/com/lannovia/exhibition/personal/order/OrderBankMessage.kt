/*
 * Holds four nullable strings and lets Android carry them inside a Parcel, for example in an
 * Intent or Bundle. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.lannovia.exhibition.personal.order

import android.os.Parcel
import android.os.Parcelable

class OrderBankMessage() : Parcelable {
    var zbank: String? = null
    var zopen: String? = null
    var zcode: String? = null
    var zname: String? = null

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. readString returns null
     * where null was written, so null fields survive the round trip.
     */
    constructor(parcel: Parcel) : this() {
        zbank = parcel.readString()
        zopen = parcel.readString()
        zcode = parcel.readString()
        zname = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zbank)
        parcel.writeString(zopen)
        parcel.writeString(zcode)
        parcel.writeString(zname)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderBankMessage> = object : Parcelable.Creator<OrderBankMessage> {
            override fun createFromParcel(source: Parcel): OrderBankMessage {
                return OrderBankMessage(source)
            }

            override fun newArray(size: Int): Array<OrderBankMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
