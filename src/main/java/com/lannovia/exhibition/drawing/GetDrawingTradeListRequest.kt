/*
 * Body for drawing/buy-list, carrying type, num and pagesize as optional strings.
 */
package com.lannovia.exhibition.drawing

import com.lannovia.exhibition.base.BaseRequest

//获取买入、卖出图纸列表请求类
class GetDrawingTradeListRequest : BaseRequest() {

    var type: String? = null

    var num: String? = null

    var pagesize: String? = null
}
