/*
 * Every field is a nullable String defaulting to null, so readers must null-check each value
 * before use.
 */
package com.lannovia.exhibition.personal.order

/**
 * Payment parameters for an order, plus bank transfer details.
 */
class PayOrderMessage {

    var appid: String? = null
    var noncestr: String? = null
    /**
     * Backticks are needed because package is a Kotlin keyword.
     */
    var `package`: String? = null
    var partnerid: String? = null
    var prepayid: String? = null
    var sign: String? = null
    var timestamp: String? = null
    var string: String? = null
    var params: String? = null
    var zname: String? = null
    var zbank: String? = null
    var zcode: String? = null
    var zopen: String? = null

}
