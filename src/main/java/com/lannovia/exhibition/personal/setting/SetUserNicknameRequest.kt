/*
 * Carries a nickname, null until set, as the body of setUserNickname.
 */
package com.lannovia.exhibition.personal.setting

import com.lannovia.exhibition.base.BaseRequest

class SetUserNicknameRequest : BaseRequest() {
    var nickname: String? = null
}
