/*
 * Request keyed by supplierid, suppliertype and a required num; pagesize and type may be null.
 */
package com.lannovia.exhibition.supplier

import com.lannovia.exhibition.base.BaseRequest

class GetSupplierRemarkListRequest(
    val supplierid: String,
    val suppliertype: String,
    val num: String,
    val pagesize: String?,
    val type: String?
) : BaseRequest()
