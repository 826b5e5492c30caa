/*
 * Order list query whose filter and paging fields are all nullable strings, default to null and
 * are set after construction.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.BaseRequest

class GetOrderListRequest : BaseRequest() {

    var status: String? = null
    var type //1 展览 ；2｛票务}
        : String? = null
    var pagesize // 分页
        : String? = null
    var num: String? = null
}
