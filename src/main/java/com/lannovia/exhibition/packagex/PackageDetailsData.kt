/*
 * Carries full package details between Android components as a Parcelable. The parcel constructor
 * and writeToParcel must read and write all eighteen fields in exactly the same order, because a
 * Parcel stores values by position with no names. Adding, removing or reordering a field therefore
 * means changing both methods together. CREATOR rebuilds instances through the parcel constructor.
 * The no-arg constructor leaves every field null.
 */
package com.lannovia.exhibition.packagex

import android.os.Parcel
import android.os.Parcelable

class PackageDetailsData() : Parcelable {
    var pid: String? = null
    var pname: String? = null
    var pspace: String? = null
    var ppath: String? = null
    var pprice: String? = null
    var pimage: String? = null
    /**
     * This is the only non-string field, so it is parceled as a string list rather than with
     * writeString.
     */
    var pnavigation: MutableList<String>? = null
    var pcontent: String? = null
    var addressname: String? = null
    var spacename: String? = null
    var pathname: String? = null
    var isflow: String? = null
    var kefuid: String? = null
    var sharelink: String? = null
    var sharetitle: String? = null
    var sharecontent: String? = null
    var sharepic: String? = null
    var kefuphone: String? = null

    /**
     * Fields are read in the order writeToParcel writes them; a mismatch shifts every later value
     * into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        pid = parcel.readString()
        pname = parcel.readString()
        pspace = parcel.readString()
        ppath = parcel.readString()
        pprice = parcel.readString()
        pimage = parcel.readString()
        // Pairs with writeStringList below; a null list written there reads back as null here.
        pnavigation = parcel.createStringArrayList()
        pcontent = parcel.readString()
        addressname = parcel.readString()
        spacename = parcel.readString()
        pathname = parcel.readString()
        isflow = parcel.readString()
        kefuid = parcel.readString()
        sharelink = parcel.readString()
        sharetitle = parcel.readString()
        sharecontent = parcel.readString()
        sharepic = parcel.readString()
        kefuphone = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pid)
        parcel.writeString(pname)
        parcel.writeString(pspace)
        parcel.writeString(ppath)
        parcel.writeString(pprice)
        parcel.writeString(pimage)
        parcel.writeStringList(pnavigation)
        parcel.writeString(pcontent)
        parcel.writeString(addressname)
        parcel.writeString(spacename)
        parcel.writeString(pathname)
        parcel.writeString(isflow)
        parcel.writeString(kefuid)
        parcel.writeString(sharelink)
        parcel.writeString(sharetitle)
        parcel.writeString(sharecontent)
        parcel.writeString(sharepic)
        parcel.writeString(kefuphone)
    }

    /**
     * Returns zero because none of the parceled values is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PackageDetailsData> = object : Parcelable.Creator<PackageDetailsData> {
            override fun createFromParcel(source: Parcel): PackageDetailsData {
                return PackageDetailsData(source)
            }

            // Returns an array of nulls that the caller fills with created instances.
            override fun newArray(size: Int): Array<PackageDetailsData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
