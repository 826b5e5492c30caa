package com.lannovia.exhibition.drawing

import com.lannovia.exhibition.base.BaseRequest

/**
 *  美术ID请求
 */
data class DrawingIDRequest(val oid: String) : BaseRequest()
