/*
 * Holds zcode and zname, the fields of a user's real name.
 */
package com.lannovia.exhibition.login

class UserRealName(val zcode: String,
                   val zname: String) // 用户真实名字
