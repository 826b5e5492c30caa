/*
 * Holds the header string sent as the body of setUserAvatar.
 */
package com.lannovia.exhibition.personal.setting

import com.lannovia.exhibition.base.BaseRequest

class SetUserAvatarRequest(val header: String) : BaseRequest()
