/*
 * Request type carrying one read-only order id on top of BaseRequest.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.BaseRequest

data class GetOrderInitDataRequest(
        val oid: String
) : BaseRequest()
