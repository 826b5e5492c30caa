/*
 * Holds one service order as nullable strings, all starting at null, with price and times kept as
 * text.
 */
package com.lannovia.exhibition.personal.order

class ServiceOrderData {
    var address: String? = null
    var contactname: String? = null
    var contacttel: String? = null
    var id: String? = null
    var orderendtime: String? = null
    var ordername: String? = null
    var ordernumber: String? = null
    var orderstarttime: String? = null
    var price: String? = null
    var status: String? = null
    var userid: String? = null
}
