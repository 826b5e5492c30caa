/*
 * Data-class request of supplierid and suppliertype, compared by value.
 */
package com.lannovia.exhibition.supplier

import com.lannovia.exhibition.base.BaseRequest

data class GetSupplierRemarkTypeRequest(val supplierid: String, val suppliertype: String) :
    BaseRequest()
