/*
 * Holds one trade's details, including bank code, order number and user id, as nullable strings.
 */
package com.lannovia.exhibition.personal.wallet

class TradeInfo {
    var zbankcode: String? = null   //绑定银行卡
    var zcont: String? = null         //描述
    var zcreated: String? = null //创建时间
    var zid: String? = null
    var zinout: String? = null
    var zordernumber: String? = null
    var zprice: String? = null
    var zstatus: String? = null
    var zuid: String? = null
}
