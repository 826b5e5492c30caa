/*
 * Mutable holder that ThirdPartyLogin fills from a platform's cached profile.
 */
package com.lannovia.exhibition.login

/**
 * 第三方登录后返回的信息
 */
class ThirdPartyMessage {
    var unionID: String? = null
    var nickname: String? = null
    var sex: String? = null
    var headImageUrl: String? = null
}
