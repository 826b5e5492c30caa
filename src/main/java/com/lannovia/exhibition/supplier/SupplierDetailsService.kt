/*
 * Carries one nullable string, zname, through a Parcel, so SupplierDetailsData can write its
 * serList entries with writeTypedList and rebuild them with CREATOR.
 */
package com.lannovia.exhibition.supplier

import android.os.Parcel
import android.os.Parcelable

data class SupplierDetailsService(
        var zname: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Parcel constructor reads back exactly this one string, so both sides must change
        // together.
        dest.writeString(zname)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupplierDetailsService> = object : Parcelable.Creator<SupplierDetailsService> {
            override fun createFromParcel(source: Parcel): SupplierDetailsService {
                return SupplierDetailsService(source)
            }

            override fun newArray(size: Int): Array<SupplierDetailsService?> {
                return arrayOfNulls(size)
            }
        }
    }


}
