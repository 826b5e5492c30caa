/*
 * Holds the address string sent as the body of setUserAddress.
 */
package com.lannovia.exhibition.personal.setting

import com.lannovia.exhibition.base.BaseRequest

class SetUserAddressRequest(val address: String) : BaseRequest()
