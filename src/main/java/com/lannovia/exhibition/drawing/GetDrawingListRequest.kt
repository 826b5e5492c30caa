/*
 * Request body for drawing/get-list; all four fields are optional and default to null.
 */
package com.lannovia.exhibition.drawing

import com.lannovia.exhibition.base.BaseRequest

class GetDrawingListRequest(var num: String? = null,  var pagesize: String? = null, var space: String? = null, var path: String? = null): BaseRequest()
