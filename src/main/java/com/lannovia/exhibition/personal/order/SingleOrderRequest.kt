/*
 * Request that names one order by its oid and extends BaseRequest.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.BaseRequest

data class SingleOrderRequest(var oid: String) : BaseRequest()
