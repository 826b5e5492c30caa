/*
 * Carries one nullable string, zpic, through an Android Parcel and rebuilds it via CREATOR, so
 * SupplierDetailsData can write and read its publicizelist entries.
 */
package com.lannovia.exhibition.supplier

import android.os.Parcel
import android.os.Parcelable

data class SupplierDetailsAd(
        var zpic: String?
) :Parcelable{
    /**
     * Reads back the single string that writeToParcel wrote; a null written there comes back as
     * null.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(zpic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupplierDetailsAd> = object : Parcelable.Creator<SupplierDetailsAd> {
            override fun createFromParcel(source: Parcel): SupplierDetailsAd {
                return SupplierDetailsAd(source)
            }

            override fun newArray(size: Int): Array<SupplierDetailsAd?> {
                return arrayOfNulls(size)
            }
        }
    }
}
