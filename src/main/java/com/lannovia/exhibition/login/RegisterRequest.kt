/*
 * Holds the phone, pwd, repwd and code values sent on registration, along with the BaseRequest
 * fields.
 */
package com.lannovia.exhibition.login

import com.lannovia.exhibition.base.BaseRequest

class RegisterRequest(
        val phone: String,
        val pwd: String,
        val repwd: String,
        val code: String
) : BaseRequest()
