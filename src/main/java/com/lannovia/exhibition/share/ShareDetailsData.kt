/*
 * Share detail response with nullable ztitle, zpic, timestr and zcontent strings.
 */
package com.lannovia.exhibition.share

/**
 * 说    明：分享详情返回
 */
class ShareDetailsData {

    var ztitle: String? = null
    var zpic: String? = null
    var timestr: String? = null
    var zcontent: String? = null
}
