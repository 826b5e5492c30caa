/*
 * Mutable holder for one order's listing fields, such as company names, package, payment type,
 * price and status. Each property is nullable and starts null. Numeric-looking values such as
 * price are kept as strings.
 */
package com.lannovia.exhibition.personal.order

import java.util.ArrayList

class OrderListData {
    /**
     * business is the only list-valued field, typed as the mutable java.util.ArrayList.
     */
    var business: ArrayList<String>? = null
    var companyheader: String? = null
    var companyname: String? = null
    var drawcompany: String? = null
    var drawheader: String? = null
    var drawingname: String? = null
    var drawpackid: String? = null
    var drawstatus: String? = null
    var id: String? = null
    var kefuid: String? = null
    var kefuphone: String? = null
    var ordernumber: String? = null
    var packagename: String? = null
    var path: String? = null
    var paytype: String? = null
    var price: String? = null
    var space: String? = null
    var status: String? = null
    var type: String? = null
    var user2id: String? = null
    var usercancel: String? = null
}
