/*
 * Paging request parameters, all nullable strings that stay null until the caller sets them.
 */
package com.lannovia.exhibition.personal.favorite

import com.lannovia.exhibition.base.BaseRequest

class GetFollowRequest : BaseRequest() {
    open var type: String? = null
    open var pagesize: String? = null
    open var num: String? = null
}
