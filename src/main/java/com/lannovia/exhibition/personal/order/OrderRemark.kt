/*
 * Parcelable holder for an order's star rating and remark text, both kept as nullable strings so
 * it can travel in a Bundle or Intent.
 */
package com.lannovia.exhibition.personal.order

import android.os.Parcel
import android.os.Parcelable

class OrderRemark() : Parcelable {

    var zstars: String? = null
    var zcontent: String? = null

    /**
     * Fields must be read in the same order writeToParcel writes them, or the values swap.
     */
    constructor(parcel: Parcel) : this() {
        zstars = parcel.readString()
        zcontent = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(zstars)
        dest.writeString(zcontent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderRemark> {
            override fun createFromParcel(parcel: Parcel): OrderRemark {
                return OrderRemark(parcel)
            }

            override fun newArray(size: Int): Array<OrderRemark?> {
                return arrayOfNulls(size)
            }
        }
    }

}
