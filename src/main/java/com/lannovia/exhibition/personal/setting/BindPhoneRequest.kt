/*
 * Request body for binding a phone: the number and its verification code.
 */
package com.lannovia.exhibition.personal.setting

import com.lannovia.exhibition.base.BaseRequest

class BindPhoneRequest : BaseRequest() {
    var phone: String? = null
    var code: String? = null
}
