/*
 * Carries one drawing order's details, the payload that DrawingService's drawing/draw-info call
 * returns, and lets them travel between Android components as a Parcelable. Almost every field is
 * a nullable string; the exceptions are a list of OrderDrawing and a single OrderBankMessage. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, and that order
 * differs from the declaration order, since piclist and zdzbank come after drawpackid. CREATOR is
 * how the platform rebuilds an instance from a parcel.
 */
package com.lannovia.exhibition.drawing

import android.os.Parcel
import android.os.Parcelable

import com.lannovia.exhibition.personal.order.OrderBankMessage

class DrawingOrderDetailsData() : Parcelable {

    var ordername: String? =null

    var space: String? = null

    var msg: String? = null

    var piclist: List<OrderDrawing>? = null

    var contactname: String? = null

    var contacttel: String? = null

    var ordernumber: String? = null

    var status: String? = null

    var price: String? = null

    var created: String? = null

    var paytype: String? = null

    var drawpackid: String? = null

    var zdzbank: OrderBankMessage? = null

    var zdrawname: String? = null

    var fname: String? = null

    var fphone: String? = null

    var user2status: String? = null

    var usercancel: String? = null

    var cert: String? = null

    var fapiaoheader: String? = null

    var fapiaocode: String? = null

    var fapiaoaddress: String? = null

    var fapiaobankcode: String? = null

    var fapiaobankaddress: String? = null

    var fapiaosendaddress: String? = null

    var isfapiao: String? = null


    /**
     * A Parcel holds no field names, so each read must match the write at the same position in
     * writeToParcel; adding or moving a field on only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this() {

        ordername = parcel.readString()
        space = parcel.readString()
        msg = parcel.readString()
        contactname = parcel.readString()
        contacttel = parcel.readString()
        ordernumber = parcel.readString()
        status = parcel.readString()
        price = parcel.readString()
        created = parcel.readString()
        paytype = parcel.readString()
        drawpackid = parcel.readString()
        // Gives null when piclist was null at write time, because writeTypedList marks a null list
        // with a length of -1.
        piclist = parcel.createTypedArrayList(OrderDrawing.CREATOR)
        // Passing OrderBankMessage's class loader lets the nested parcelable's class be resolved
        // while unmarshalling; a zdzbank written as null is read back as null.
        zdzbank = parcel.readParcelable(OrderBankMessage::class.java.classLoader)
        zdrawname = parcel.readString()
        fname = parcel.readString()
        fphone = parcel.readString()
        user2status = parcel.readString()
        usercancel = parcel.readString()
        cert = parcel.readString()
        fapiaoheader = parcel.readString()
        fapiaocode =  parcel.readString()
        fapiaoaddress = parcel.readString()
        fapiaobankcode = parcel.readString()
        fapiaobankaddress =parcel.readString()
        fapiaosendaddress = parcel.readString()
        isfapiao = parcel.readString()

    }


    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeString(ordername)
        dest.writeString(space)
        dest.writeString(msg)
        dest.writeString(contactname)
        dest.writeString(contacttel)
        dest.writeString(ordernumber)
        dest.writeString(status)
        dest.writeString(price)
        dest.writeString(created)
        dest.writeString(paytype)
        dest.writeString(drawpackid)
        dest.writeTypedList(piclist)
        dest.writeParcelable(zdzbank, 0)
        dest.writeString(zdrawname)
        dest.writeString(fname)
        dest.writeString(fphone)
        dest.writeString(user2status)
        dest.writeString(usercancel)
        dest.writeString(cert)
        dest.writeString(fapiaoheader)
        dest.writeString(fapiaocode)
        dest.writeString(fapiaoaddress)
        dest.writeString(fapiaobankcode)
        dest.writeString(fapiaobankaddress)
        dest.writeString(fapiaosendaddress)
        dest.writeString(isfapiao)
    }

    /**
     * Zero means the flattened form holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrawingOrderDetailsData> =
            object : Parcelable.Creator<DrawingOrderDetailsData> {
                // The return type is nullable, but this always builds a new instance from the
                // parcel's current read position.
                override fun createFromParcel(source: Parcel): DrawingOrderDetailsData? {
                    return DrawingOrderDetailsData(source)
                }

                // Returns an array of nulls of the requested size, so size 3 gives three empty
                // slots for the caller to fill.
                override fun newArray(size: Int): Array<DrawingOrderDetailsData?> {
                    return arrayOfNulls(size)
                }
            }
    }


}
