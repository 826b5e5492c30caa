/*
 * Body for drawing/owner-list, with optional num and pagesize strings for paging.
 */
package com.lannovia.exhibition.drawing

import com.lannovia.exhibition.base.BaseRequest

//获取我发布的图纸列表请求类
class GetPublishedDrawingListRequest : BaseRequest() {
    var num: String? = null

    var pagesize: String? = null
}
