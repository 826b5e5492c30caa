/*
 * Holds supplier detail fields as nullable strings plus two typed lists, and flattens them into a
 * Parcel so the object can be passed wherever Android accepts a Parcelable. The Parcel stores no
 * field names, so writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. CREATOR is how Android reaches that constructor. Nested entries are handled by the
 * CREATOR and writeToParcel of SupplierDetailsAd and SupplierDetailsService.
 */
package com.lannovia.exhibition.supplier

import android.os.Parcel
import android.os.Parcelable

/**
 * The no-arg constructor leaves every field null, so an unfilled object parcels as all nulls.
 */
class SupplierDetailsData() : Parcelable {
    var zcontent: String? = null
    var zuid: String? = null
    var zaddress: String? = null
    var zheaderpic: String? = null
    var zcompany: String? = null
    var zusername: String? = null
    var rengzheng: String? = null
    var baozhengjin: String? = null
    var shidi: String? = null
    var zidstatus: String? = null
    var isflow: String? = null
    var sharelink: String? = null
    var sharetitle: String? = null
    var sharecontent: String? = null
    var sharepic: String? = null
    var publicizelist: ArrayList<SupplierDetailsAd>? = null
    var serList: ArrayList<SupplierDetailsService>? = null
    var userphone: String? = null

    // Read order must match writeToParcel
    constructor(parcel: Parcel) : this() {
        zcontent = parcel.readString()
        zuid = parcel.readString()
        zaddress = parcel.readString()
        zheaderpic = parcel.readString()
        zcompany = parcel.readString()
        zusername = parcel.readString()
        rengzheng = parcel.readString()
        baozhengjin = parcel.readString()
        shidi = parcel.readString()
        zidstatus = parcel.readString()
        isflow = parcel.readString()
        sharelink = parcel.readString()
        sharetitle = parcel.readString()
        sharecontent = parcel.readString()
        sharepic = parcel.readString()
        // Returns null if the list was written as null; otherwise it builds a new list entry by
        // entry with the given CREATOR.
        publicizelist = parcel.createTypedArrayList(SupplierDetailsAd.CREATOR)
        serList = parcel.createTypedArrayList(SupplierDetailsService.CREATOR)
        userphone = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(zcontent)
        dest.writeString(zuid)
        dest.writeString(zaddress)
        dest.writeString(zheaderpic)
        dest.writeString(zcompany)
        dest.writeString(zusername)
        dest.writeString(rengzheng)
        dest.writeString(baozhengjin)
        dest.writeString(shidi)
        dest.writeString(zidstatus)
        dest.writeString(isflow)
        dest.writeString(sharelink)
        dest.writeString(sharetitle)
        dest.writeString(sharecontent)
        dest.writeString(sharepic)
        // A null list is written as a length of -1, which createTypedArrayList reads back as null,
        // not as an empty list.
        dest.writeTypedList(publicizelist)
        dest.writeTypedList(serList)
        // userphone follows both lists, so a field inserted anywhere in this method needs the same
        // insertion at the same spot in the constructor.
        dest.writeString(userphone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupplierDetailsData> = object : Parcelable.Creator<SupplierDetailsData> {
            override fun createFromParcel(source: Parcel): SupplierDetailsData {
                return SupplierDetailsData(source)
            }

            override fun newArray(size: Int): Array<SupplierDetailsData?> {
                return arrayOfNulls(size)
            }
        }
    }


}
