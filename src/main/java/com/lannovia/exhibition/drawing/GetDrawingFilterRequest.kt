/*
 * Request body for package/get-params, sending only the required type string.
 */
package com.lannovia.exhibition.drawing

import com.lannovia.exhibition.base.BaseRequest

class GetDrawingFilterRequest(val type: String) : BaseRequest()
