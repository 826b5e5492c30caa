/*
 * Publish-share request body whose title, content, pic and status all start null.
 */
package com.lannovia.exhibition.share

import com.lannovia.exhibition.base.BaseRequest

/**
 * 说    明：分享请求体
 */
class PublishShareRequest : BaseRequest() {

    var title: String? = null
    var content: String? = null
    var pic: String? = null
    var status:String? = null
}
