/*
 * Request body for submitting a certification: contact details, three category levels, a text
 * description and document fields, all nullable strings sent through
 * CertificationService.certificate.
 */
package com.lannovia.exhibition.personal.certification

import com.lannovia.exhibition.base.BaseRequest

class CertificateRequest : BaseRequest() {
    var contactname: String? = null
    var contactphone: String? = null
    var contactaddress: String? = null

    /**
     * Sent as a single String here, while CertificationInfo returns carte as a list of Pic.
     */
    var carte: String? = null
    var type //类型
            : String? = null
    var twotype //二级分类
            : String? = null
    var threetype //三级分类
            : String? = null
    var content //文字说明
            : String? = null

    var idcard //身份证
            : String? = null
    var idcardbg //身份证反面
            : String? = null
    var companyname //公司名称
            : String? = null
    var companypic //工商营业执照
            : String? = null
    var license //资质
            : String? = null


}
