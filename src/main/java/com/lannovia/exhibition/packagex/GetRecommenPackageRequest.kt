/*
 * Request body for the recommended-package call. It extends BaseRequest with a nullable address.
 */
package com.lannovia.exhibition.packagex

import com.lannovia.exhibition.base.BaseRequest

class GetRecommenPackageRequest : BaseRequest() {
    var address: String? = null
}
