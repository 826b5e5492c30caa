/*
 * Names the user table and its columns. UserModel uses these names for selects, where clauses and
 * ContentValues keys.
 */
package com.lannovia.exhibition.model.database

object UserTable {
    val NAME = "User"
    val ID = "id"
    val REAL_NAME = "realName"  //真实姓名
    val NICKNAME = "nickname"   //昵称
    val SEX = "sex"
    /**
     * Every UserModel lookup and update matches rows on this column.
     */
    val TOKEN = "token"
    val AVATAR_URL = "avatarUrl"
    val ADDRESS = "address"
    val IDENTITY = "identity"
    val IDENTITY_STATUS = "identityStatus"
    val SUPPLIER_TYPE = "supplierType"
    val PHONE = "phone"
    val IS_BIND_WECHAT = "isBindWechat"
    val IS_BIND_QQ = "isBindQQ"
    val IS_REAL_NAME_CERTIFICATION = "isRealNameCertification"
    val ID_CARD = "idCard"
}
