/*
 * Carries a sex value, null until set, as the body of setUserSex.
 */
package com.lannovia.exhibition.personal.setting

import com.lannovia.exhibition.base.BaseRequest

class SetUserSexRequest : BaseRequest() {
    var sex: String? = null
}
