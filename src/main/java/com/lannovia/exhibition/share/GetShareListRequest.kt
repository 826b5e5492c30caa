/*
 * Request body for a share list, with optional num and pagesize strings.
 */
package com.lannovia.exhibition.share

import com.lannovia.exhibition.base.BaseRequest

/**
 * 说    明：分享列表请求体
 */
class GetShareListRequest : BaseRequest() {

    var num: String? = null
    var pagesize: String? = null
}
