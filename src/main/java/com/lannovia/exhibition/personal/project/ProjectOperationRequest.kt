package com.lannovia.exhibition.personal.project

import com.lannovia.exhibition.base.BaseRequest

/**
 * Description :
 * 活动需求操作请求参数
 */
class ProjectOperationRequest(val did: String) : BaseRequest()
