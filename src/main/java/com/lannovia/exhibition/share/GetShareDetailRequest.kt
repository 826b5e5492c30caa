/*
 * Request body carrying a single share id, sid, fixed at construction.
 */
package com.lannovia.exhibition.share

import com.lannovia.exhibition.base.BaseRequest

/**
 * 说    明：分享详情请求体
 */
class GetShareDetailRequest(sid: String) : BaseRequest() {

    val sid: String = sid
}
