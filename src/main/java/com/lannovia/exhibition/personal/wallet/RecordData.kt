/*
 * Holds one trade record's fields as nullable strings, each starting as null.
 */
package com.lannovia.exhibition.personal.wallet

/**
 * 交易记录
 */
class RecordData {
    var zcont: String? = null     //描述
    var zcreated: String? = null  //创建时间
    var zid: String? = null
    var zinout: String? = null
    var zprice: String? = null
    var zstatus: String? = null
}
