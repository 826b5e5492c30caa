/*
 * Carries one nullable string, zpic, through a Parcel; writeToParcel and the Parcel constructor
 * must handle fields in the same order.
 */
package com.lannovia.exhibition.drawing

import android.os.Parcel
import android.os.Parcelable

class DrawingBean() :Parcelable {
    var zpic: String? = null

    constructor(parcel: Parcel) : this() {
        zpic = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zpic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrawingBean> = object : Parcelable.Creator<DrawingBean> {
            override fun createFromParcel(parcel: Parcel): DrawingBean {
                return DrawingBean(parcel)
            }

            override fun newArray(size: Int): Array<DrawingBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
