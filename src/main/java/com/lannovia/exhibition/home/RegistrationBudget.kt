/*
 * Makes a three-string record Parcelable so it can be passed in Intents or Bundles. writeToParcel
 * writes zname, zprice and zid in that order, and the Parcel constructor reads them back in the
 * same order. Any change to one side must be made to the other.
 */
package com.lannovia.exhibition.home

import android.os.Parcel
import android.os.Parcelable

class RegistrationBudget() : Parcelable {
    var zname: String? = null
    var zprice: String? = null
    var zid: String? = null

    constructor(parcel: Parcel) : this() {
        zname = parcel.readString()
        zprice = parcel.readString()
        zid = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zname)
        parcel.writeString(zprice)
        parcel.writeString(zid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegistrationBudget> = object : Parcelable.Creator<RegistrationBudget> {
            override fun createFromParcel(parcel: Parcel): RegistrationBudget? {
                return RegistrationBudget(parcel)
            }

            override fun newArray(size: Int): Array<RegistrationBudget?> {
                return arrayOfNulls(size)
            }
        }
    }
}
