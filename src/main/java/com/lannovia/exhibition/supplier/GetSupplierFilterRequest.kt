/*
 * Request carrying one required type string; as a data class, equal values compare equal.
 */
package com.lannovia.exhibition.supplier

import com.lannovia.exhibition.base.BaseRequest

data class GetSupplierFilterRequest(val type: String) : BaseRequest()
