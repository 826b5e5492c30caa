package com.lannovia.exhibition.login

import com.lannovia.exhibition.base.BaseRequest

/**
 * 登陆的参数
 */
class LoginRequest(val username: String,
                   val type: String,
                   val password: String?,
                   val code: String?) : BaseRequest()
