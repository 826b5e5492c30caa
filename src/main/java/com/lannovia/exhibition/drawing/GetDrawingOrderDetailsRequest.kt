/*
 * Request body for drawing/draw-info, sending order id oid and a type string.
 */
package com.lannovia.exhibition.drawing

import com.lannovia.exhibition.base.BaseRequest

data class GetDrawingOrderDetailsRequest(val oid: String, val type: String) : BaseRequest()
