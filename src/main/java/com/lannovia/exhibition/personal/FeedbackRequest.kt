package com.lannovia.exhibition.personal

import com.lannovia.exhibition.base.BaseRequest

/**
 * @describe 意见反馈添加的请求体
 */

class FeedbackRequest(val msg:String):BaseRequest() {

}
