/*
 * Request that sends one registration id, built on BaseRequest.
 */
package com.lannovia.exhibition.message

import com.lannovia.exhibition.base.BaseRequest

data class UploadRegistrationID(
        val regid: String
) : BaseRequest()
