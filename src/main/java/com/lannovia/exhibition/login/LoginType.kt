/*
 * Holds the string login-type codes. The private setters let other code read them but never
 * reassign them.
 */
package com.lannovia.exhibition.login

object LoginType {
    var LOGIN_BY_PASSWORD = "2"
        private set             //标记为只读
    var LOGIN_BY_QQ = "3"
        private set
    var LOGIN_BY_SINA = "4"
        private set
    var LOGIN_BY_WECHAT = "5"
        private set
    var LOGIN_BY_VERIFY = "6"   //验证码登陆
        private set
}
