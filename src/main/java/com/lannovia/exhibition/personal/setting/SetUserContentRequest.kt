/*
 * Holds the userinfo string sent as the body of setUserContent.
 */
package com.lannovia.exhibition.personal.setting

import com.lannovia.exhibition.base.BaseRequest

class SetUserContentRequest(val userinfo: String) : BaseRequest()
