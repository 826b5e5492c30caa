/*
 * Request fields for real-name certification: name, ID type and ID number, plus recode.
 */
package com.lannovia.exhibition.personal.setting

import com.lannovia.exhibition.base.BaseRequest

class CertificateRealNameRequest : BaseRequest() {
    var name: String? = null // 真实姓名
    var typename: String? = null // 身份证类型
    var code: String? = null  // 身份证号
    var recode: String? = null
}
