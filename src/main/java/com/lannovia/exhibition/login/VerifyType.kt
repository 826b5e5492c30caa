/*
 * String codes naming the purpose of a verification code; the values are not consecutive.
 */
package com.lannovia.exhibition.login

/**
 * 验证码对应类型
 */
object VerifyType {

    val VERIFY_REGISTER = "0" // 注册

    val VERIFY_CHANGE_PASSWORD = "1" // 修改密码

    val VERIFY_LOGIN = "6" // 登录

    val VERIFY_BIND_PHONE = "3"

    val VERIFY_BIND_CARD = "4"


}
