/*
 * Holds one user's profile as fifteen string properties that are delegated to a single map, so
 * each property reads and writes the map entry whose key is the property's name. It also moves a
 * user between Android components through Parcel. The Parcel constructor reads the strings in the
 * same fixed order that writeToParcel writes them. The companion object supplies string codes for
 * identity, supplier type, designer type and sex, plus the CREATOR that Android uses to rebuild
 * instances.
 */
package com.lannovia.exhibition.model.database

import android.os.Parcel
import android.os.Parcelable

/**
 * The given map is used directly as the backing store: property writes land in the caller's map,
 * and later changes to that map show through the properties. Reading a property whose key, such as
 * "token", is absent throws NoSuchElementException.
 */
class User(map: MutableMap<String, Any?>) : Parcelable {
    var id: String by map
    var realName: String by map
    var nickname: String by map
    var sex: String by map
    var token: String by map
    var avatarUrl: String by map
    var address: String by map
    var identity: String by map  // 展商,供应商等等
    var identityStatus: String by map
    var supplierType: String by map    //供应商的类型,例如搭建,地毯等
    var phone: String by map
    var isBindWechat: String by map
    var isBindQQ: String by map
    var isRealNameCertification: String by map
    var idCard: String by map

    /**
     * Starts with an empty map, so every property must be assigned before it is read.
     */
    constructor() : this(HashMap())

    /**
     * Reads the fifteen strings in exactly the order writeToParcel writes them. Reordering either
     * side shifts values into the wrong properties.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        realName = parcel.readString()
        nickname = parcel.readString()
        sex = parcel.readString()
        token = parcel.readString()
        avatarUrl = parcel.readString()
        address = parcel.readString()
        identity = parcel.readString()
        identityStatus = parcel.readString()
        supplierType = parcel.readString()
        phone = parcel.readString()
        isBindWechat = parcel.readString()
        isBindQQ = parcel.readString()
        isRealNameCertification = parcel.readString()
        idCard = parcel.readString()
    }

    constructor(
        id: String, realName: String, nickname: String, sex: String, token: String,
        avatarUrl: String, address: String, identity: String, identityStatus: String,
        supplierType: String, phone: String, isBindWechat: String, isBindQQ: String,
        isRealNameCertification: String, idCard: String
    ) : this(HashMap()) {
        this.id = id
        this.realName = realName
        this.nickname = nickname
        this.sex = sex
        this.token = token
        this.avatarUrl = avatarUrl
        this.address = address
        this.identity = identity
        this.identityStatus = identityStatus
        this.supplierType = supplierType
        this.phone = phone
        this.isBindWechat = isBindWechat
        this.isBindQQ = isBindQQ
        this.isRealNameCertification = isRealNameCertification
        this.idCard = idCard
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(realName)
        dest.writeString(nickname)
        dest.writeString(sex)
        dest.writeString(token)
        dest.writeString(avatarUrl)
        dest.writeString(address)
        dest.writeString(identity)
        dest.writeString(identityStatus)
        dest.writeString(supplierType)
        dest.writeString(phone)
        dest.writeString(isBindWechat)
        dest.writeString(isBindQQ)
        dest.writeString(isRealNameCertification)
        dest.writeString(idCard)
    }

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * These codes are strings and overlap between groups. For example, "0" means identity not
     * filled in, personal designer or male, depending on which property it is compared with.
     */
    companion object {
        @JvmField
        var IDENTITY_NONE = "0"  //身份未填写

        @JvmField
        var IDENTITY_NORMAL = "1"  //普通人

        @JvmField
        var IDENTITY_SUPPLIER = "2"  //供应商

        @JvmField
        var IDENTITY_PARTICIPANT = "3"  //展商

        //供应商类型   ****************开始
        @JvmField
        var TYPE_FACTORY = "4"  //搭建

        @JvmField
        var TYPE_RENT = "5"  //租赁

        @JvmField
        var TYPE_COMPANY = "6"  //公司

        @JvmField
        var TYPE_DESIGNER = "7"  //装潢设计师

        //设计师类型
        @JvmField
        var TYPE_DESIGNER_PERSONAL = "0"  //个人

        @JvmField
        var TYPE_DESIGNER_COMPANY = "1"  //公司
        //供应商类型   ****************结束


        //性别  ****************开始
        @JvmField
        var MALE = "0"  // 男

        @JvmField
        var FEMALE = "1"  // 女
        //性别  ****************结束
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                return User(source)
            }

            // The slots start as null and are filled in later by the caller.
            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }
}
