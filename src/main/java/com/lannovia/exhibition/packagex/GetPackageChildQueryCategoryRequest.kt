/*
 * Request carrying a single type string, with everything else inherited from BaseRequest.
 */
package com.lannovia.exhibition.packagex

import com.lannovia.exhibition.base.BaseRequest

data class GetPackageChildQueryCategoryRequest(val type: String) : BaseRequest()
