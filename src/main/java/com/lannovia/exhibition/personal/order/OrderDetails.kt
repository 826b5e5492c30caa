/*
 * Packs one order record into a Parcel and rebuilds it, so the record can travel between Android
 * components; the record is mostly nullable strings plus two nested Parcelable objects.
 * writeToParcel does the writing, and CREATOR calls the Parcel constructor, which reads the same
 * values back. Parcel stores values by position, not by name, so the constructor's read order must
 * match writeToParcel's write order exactly. If a field is added, removed or moved on one side
 * only, every later value lands in the wrong property or a nested read fails.
 */
package com.lannovia.exhibition.personal.order

import android.os.Parcel
import android.os.Parcelable

/**
 * The no-argument constructor leaves every property null, and callers fill them in by assignment.
 */
class OrderDetails() : Parcelable {
    var ordernumber: String? = null
    var id: String? = null
    var usercancel: String? = null
    var price: String? = null
    var serviceprice: String? = null
    var baseprice: String? = null
    var type: String? = null
    var twotype: String? = null
    var ordername: String? = null
    var address: String? = null
    var status: String? = null
    var orderstarttime: String? = null
    var orderendtime: String? = null
    var space: String? = null
    var path: String? = null
    var contactname: String? = null
    var contacttel: String? = null
    var msg: String? = null
    var created: String? = null
    var packagename: String? = null
    var companyname: String? = null
    var drawingname: String? = null
    var fname: String? = null
    var fphone: String? = null
    var companyaddress: String? = null
    /**
     * This is a nested OrderBankMessage written with writeParcelable rather than as a string, so
     * its class name goes into the parcel ahead of its own fields.
     */
    var zdzbank: OrderBankMessage? = null
    var paytype: String? = null
    var cert: String? = null
    var user2id: String? = null
    var drawpackid: String? = null
    /**
     * This nested OrderRemark is parceled the same way as zdzbank.
     */
    var comment: OrderRemark? = null
    var servicename: String? = null
    var fapiaoheader: String? = null
    var fapiaocode: String? = null
    var fapiaoaddress: String? = null
    var fapiaobankcode: String? = null
    var fapiaobankaddress: String? = null
    var fapiaosendaddress: String? = null
    var isfapiao: String? = null
    var kefuid: String? = null
    var kefuphone: String? = null

    /**
     * Rebuilds an instance from a Parcel that writeToParcel produced. Each read takes the next
     * value, so the order of these statements is the wire format.
     */
    constructor(parcel: Parcel) : this() {
        ordernumber = parcel.readString()
        id = parcel.readString()
        usercancel = parcel.readString()
        price = parcel.readString()
        serviceprice = parcel.readString()
        baseprice = parcel.readString()
        type = parcel.readString()
        twotype = parcel.readString()
        ordername = parcel.readString()
        address = parcel.readString()
        status = parcel.readString()
        orderstarttime = parcel.readString()
        orderendtime = parcel.readString()
        space = parcel.readString()
        path = parcel.readString()
        contactname = parcel.readString()
        contacttel = parcel.readString()
        msg = parcel.readString()
        created = parcel.readString()
        packagename = parcel.readString()
        companyname = parcel.readString()
        drawingname = parcel.readString()
        fname = parcel.readString()
        fphone = parcel.readString()
        companyaddress = parcel.readString()
        // Uses this class's loader to resolve the class name that writeParcelable recorded. A null
        // that was written here comes back as null.
        zdzbank = parcel.readParcelable(OrderBankMessage::class.java.classLoader)
        paytype = parcel.readString()
        cert = parcel.readString()
        user2id = parcel.readString()
        drawpackid = parcel.readString()
        // Follows the same pattern as zdzbank but uses OrderRemark's class loader. It must sit
        // between drawpackid and servicename on both the read side and the write side.
        comment = parcel.readParcelable(OrderRemark::class.java.classLoader)
        servicename = parcel.readString()
        fapiaoheader = parcel.readString()
        fapiaocode = parcel.readString()
        fapiaoaddress = parcel.readString()
        fapiaobankcode = parcel.readString()
        fapiaobankaddress = parcel.readString()
        fapiaosendaddress = parcel.readString()
        isfapiao = parcel.readString()
        kefuid = parcel.readString()
        kefuphone = parcel.readString()
    }

    /**
     * Writes every property in the fixed order the Parcel constructor expects. The flags argument
     * is ignored, and nested objects are written with flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ordernumber)
        parcel.writeString(id)
        parcel.writeString(usercancel)
        parcel.writeString(price)
        parcel.writeString(serviceprice)
        parcel.writeString(baseprice)
        parcel.writeString(type)
        parcel.writeString(twotype)
        parcel.writeString(ordername)
        parcel.writeString(address)
        parcel.writeString(status)
        parcel.writeString(orderstarttime)
        parcel.writeString(orderendtime)
        parcel.writeString(space)
        parcel.writeString(path)
        parcel.writeString(contactname)
        parcel.writeString(contacttel)
        parcel.writeString(msg)
        parcel.writeString(created)
        parcel.writeString(packagename)
        parcel.writeString(companyname)
        parcel.writeString(drawingname)
        parcel.writeString(fname)
        parcel.writeString(fphone)
        parcel.writeString(companyaddress)
        // When zdzbank is null, writeParcelable records a null marker, so the matching
        // readParcelable returns null.
        parcel.writeParcelable(zdzbank,0)
        parcel.writeString(paytype)
        parcel.writeString(cert)
        parcel.writeString(user2id)
        parcel.writeString(drawpackid)
        parcel.writeParcelable(comment,0)
        parcel.writeString(servicename)
        parcel.writeString(fapiaoheader)
        parcel.writeString(fapiaocode)
        parcel.writeString(fapiaoaddress)
        parcel.writeString(fapiaobankcode)
        parcel.writeString(fapiaobankaddress)
        parcel.writeString(fapiaosendaddress)
        parcel.writeString(isfapiao)
        parcel.writeString(kefuid)
        parcel.writeString(kefuphone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderDetails> = object : Parcelable.Creator<OrderDetails> {
            override fun createFromParcel(source: Parcel): OrderDetails {
                return OrderDetails(source)
            }

            override fun newArray(size: Int): Array<OrderDetails?> {
                return arrayOfNulls(size)
            }
        }
    }


}
