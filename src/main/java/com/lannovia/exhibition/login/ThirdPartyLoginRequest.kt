/*
 * Carries third-party profile fields for a login request built on BaseRequest.
 */
package com.lannovia.exhibition.login

import com.lannovia.exhibition.base.BaseRequest

class ThirdPartyLoginRequest(val unionid: String, val nickname: String,
                             val headimgurl: String, val sex: String) : BaseRequest()
