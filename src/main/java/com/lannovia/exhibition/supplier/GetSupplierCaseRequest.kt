package com.lannovia.exhibition.supplier

import com.lannovia.exhibition.base.BaseRequest

/**
 * 获取供应商案例
 *
 */
data class GetSupplierCaseRequest(val supplierid: String) : BaseRequest()
