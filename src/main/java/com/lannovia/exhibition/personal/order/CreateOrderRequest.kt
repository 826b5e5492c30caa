/*
 * Extends BaseRequest with nullable order fields. Every field is a string, including price and the
 * start and end times, so numbers and times must be formatted before they are assigned. Fields
 * left unset stay null.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.BaseRequest

class CreateOrderRequest : BaseRequest() {
    var user2id: String? = null
    var type: String? = null
    var name: String? = null
    var contactname: String? = null
    var contacttel: String? = null
    var isfapiao: String? = null
    var fapiaoaddress: String? = null
    var fapiaobankcode: String? = null
    var fapiaobankaddress: String? = null
    var fapiaoheader: String? = null
    var fapiaosendaddress: String? = null
    var fapiaocode: String? = null
    var address: String? = null
    var drawpackid: String? = null
    var price: String? = null
    var startime: String? = null
    var endtime: String? = null
    var msg: String? = null
    var twotype: String? = null
}
