/*
 * Request pairing a read-only order id with a payment type string, both required when constructed.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.BaseRequest

class GetPayOrderMessageRequest(
        val oid: String,
        val paytype: String
) : BaseRequest()
