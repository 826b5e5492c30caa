/*
 * Request of optional supplier list filters and paging values, each a nullable string defaulting
 * to null.
 */
package com.lannovia.exhibition.supplier

import com.lannovia.exhibition.base.BaseRequest

/**
 * The fields are var, so callers may set them after construction.
 */
class GetSupplierListRequest(
    //用户类型
    var usertype: String? = null,
        //类别
        var typethree: String? = null,
        //查询页
        var num: String? = null,
        //每页展示条数
        var pagesize: String? = null,
        //用户名搜索
        var name: String? = null,
        //搜索地区
        var city: String? = null) : BaseRequest() {
}
