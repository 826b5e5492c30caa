/*
 * Carries an order id, a start value and content text, extending BaseRequest.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.BaseRequest

data class RemarkOrderRequest(
        var oid: String,
        var start: String,
        var content: String) : BaseRequest()
