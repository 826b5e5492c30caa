/*
 * Extends BaseRequest with nullable string fields that stay null until they are assigned. The
 * service, case and ad lists are each held as one string rather than as a collection.
 */
package com.lannovia.exhibition.personal.home

import com.lannovia.exhibition.base.BaseRequest

class SetHomePageRequest : BaseRequest() {
    //内容
    var content: String? = null
    //名字
    var name: String? = null
    //公司
    var company: String? = null
    //地址
    var address: String? = null
    //时间
    var workyear: String? = null
    //服务list
    var servicelist: String? = null
    //案例list
    var caselist: String? = null
    //广告list
    var adlist: String? = null
    //头像
    var headerpic: String? = null


}
