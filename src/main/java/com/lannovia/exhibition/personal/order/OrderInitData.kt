/*
 * Mutable holder for an order's number, status and price fields, all nullable strings.
 */
package com.lannovia.exhibition.personal.order

class OrderInitData {
    var baseprice: String? = null
    var id: String? = null
    var ordernumber: String? = null
    var price: String? = null
    var serviceprice: String? = null
    var status: String? = null
}
