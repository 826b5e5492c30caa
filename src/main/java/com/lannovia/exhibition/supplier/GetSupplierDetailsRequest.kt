package com.lannovia.exhibition.supplier

import com.lannovia.exhibition.base.BaseRequest

/**
 * 获取供应商详情
 *
 */
data class GetSupplierDetailsRequest(val supplierid: String, val suppliertype: String) : BaseRequest()
