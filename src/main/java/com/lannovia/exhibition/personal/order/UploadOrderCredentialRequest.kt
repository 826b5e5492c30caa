/*
 * Request that pairs an order's oid with a cert string and extends BaseRequest.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.BaseRequest

data class UploadOrderCredentialRequest(
    var oid: String,
    var cert: String
) : BaseRequest()
