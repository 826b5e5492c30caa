/*
 * Request carrying phone, pwd, repwd and code, built on BaseRequest.
 */
package com.lannovia.exhibition.login

import com.lannovia.exhibition.base.BaseRequest

class UpdatePasswordRequest(val phone: String, val pwd: String, val repwd: String, val code: String)
    : BaseRequest()
