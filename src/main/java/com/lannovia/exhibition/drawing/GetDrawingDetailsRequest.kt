/*
 * Request body for drawing/get-info, naming the drawing by its zid.
 */
package com.lannovia.exhibition.drawing

import com.lannovia.exhibition.base.BaseRequest

data class GetDrawingDetailsRequest(val zid: String) : BaseRequest()
