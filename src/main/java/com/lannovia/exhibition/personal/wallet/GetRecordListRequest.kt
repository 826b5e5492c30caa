/*
 * Record-list query that adds type, num and pagesize fields to BaseRequest.
 */
package com.lannovia.exhibition.personal.wallet

import com.lannovia.exhibition.base.BaseRequest

class GetRecordListRequest : BaseRequest() {

    var type: String? = null
    var num: String? = null
    var pagesize: String? = null
}
