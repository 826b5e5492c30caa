/*
 * Holds four optional string fields for a bank-binding request, each null until set.
 */
package com.lannovia.exhibition.personal.wallet

import com.lannovia.exhibition.base.BaseRequest

class BindBankRequest : BaseRequest() {
    var code: String? = null
    var bankid: String? = null
    var bankcode: String? = null
    var bankaddress: String? = null
}
