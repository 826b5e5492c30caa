/*
 * Request body for a paged project list, with the page number and page size kept as strings.
 */
package com.lannovia.exhibition.personal.project

import com.lannovia.exhibition.base.BaseRequest

class GetProjectListRequest : BaseRequest() {
    var num: String? = null
    var pagesize: String? = null
}
