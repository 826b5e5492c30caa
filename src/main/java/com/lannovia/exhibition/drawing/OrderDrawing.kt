/*
 * Wraps one nullable zpic string as a Parcelable so it can be passed between Android components.
 * The Parcel constructor and writeToParcel must read and write the same fields in the same order.
 */
package com.lannovia.exhibition.drawing

import android.os.Parcel
import android.os.Parcelable

class OrderDrawing() : Parcelable {
    var zpic: String? = null

    constructor(`in`: Parcel) : this() {
        zpic = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(zpic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderDrawing> = object : Parcelable.Creator<OrderDrawing> {
            override fun createFromParcel(source: Parcel): OrderDrawing {
                return OrderDrawing(source)
            }

            override fun newArray(size: Int): Array<OrderDrawing?> {
                return arrayOfNulls(size)
            }
        }
    }

}
