/*
 * Holds the details of one drawing (text fields plus a list of DrawingBean) so it can be passed
 * between Android components as a Parcelable. The parcel constructor reads fields back in exactly
 * the order writeToParcel writes them, and CREATOR builds instances through that constructor, so
 * the two field sequences must always change together.
 */
package com.lannovia.exhibition.drawing

import android.os.Parcel
import android.os.Parcelable

/**
 * 图纸详情
 */
class DrawingDetails() : Parcelable {

    var zid: String? = null//zid
    var zname: String? = null//图纸名称
    var zprice: String? = null//定价
    var zpiccontent: String? = null//图纸介绍
    var spacename: String? = null//适用面积
    var pathname: String? = null//开线方向
    var pic: ArrayList<DrawingBean>? = null
    var zusername: String? = null//作者
    var zusercontent: String? = null//作者介绍
    var zuserheader: String? = null//作者头像
    var isflow: String? = null//是否购买

    var sharelink: String? = null//分享链接
    var sharetitle: String? = null//分享标题
    var sharecontent: String? = null//分享内容
    var sharepic: String? = null//分享图片

    var userphone: String? = null//手机号

    /**
     * Each read takes the next value in the parcel, so adding, removing or reordering a field here
     * without the same change in writeToParcel shifts every later field onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        zid = parcel.readString()
        zname = parcel.readString()
        zprice = parcel.readString()
        zpiccontent = parcel.readString()
        spacename = parcel.readString()
        pathname = parcel.readString()
        // Pairs with writeTypedList below, and a null list written there reads back as null here.
        pic = parcel.createTypedArrayList(DrawingBean.CREATOR)
        zusername = parcel.readString()
        zusercontent = parcel.readString()
        zuserheader = parcel.readString()
        isflow = parcel.readString()

        sharelink = parcel.readString()
        sharetitle = parcel.readString()
        sharecontent = parcel.readString()
        sharepic = parcel.readString()

        userphone = parcel.readString()
    }

    /**
     * Writes the sixteen values in the same order the parcel constructor reads them. The pic list
     * sits seventh, between pathname and zusername.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zid)
        parcel.writeString(zname)
        parcel.writeString(zprice)
        parcel.writeString(zpiccontent)
        parcel.writeString(spacename)
        parcel.writeString(pathname)
        parcel.writeTypedList(pic)
        parcel.writeString(zusername)
        parcel.writeString(zusercontent)
        parcel.writeString(zuserheader)
        parcel.writeString(isflow)

        parcel.writeString(sharelink)
        parcel.writeString(sharetitle)
        parcel.writeString(sharecontent)
        parcel.writeString(sharepic)

        parcel.writeString(userphone)
    }

    /**
     * Returning 0 marks that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrawingDetails> = object : Parcelable.Creator<DrawingDetails> {
            override fun createFromParcel(source: Parcel): DrawingDetails? {
                return DrawingDetails(source)
            }

            override fun newArray(size: Int): Array<DrawingDetails?> {
                // Returns an all-null array of the requested size for the framework to fill.
                return arrayOfNulls(size)
            }
        }
    }
}
