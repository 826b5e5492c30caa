/*
 * Request whose five nullable string fields start as null and are filled in after construction.
 */
package com.lannovia.exhibition.packagex

import com.lannovia.exhibition.base.BaseRequest

class GetPackageListRequest : BaseRequest() {
    var num: String? = null
    var address: String? = null
    var space: String? = null
    var pagesize: String? = null
    var path: String? = null
}
