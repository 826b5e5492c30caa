package com.lannovia.exhibition.login

import com.lannovia.exhibition.base.BaseRequest

/**
 * 获取验证码请求参数
 */
class GetVerifyCodeRequest(val phone: String, val type: String) : BaseRequest()
