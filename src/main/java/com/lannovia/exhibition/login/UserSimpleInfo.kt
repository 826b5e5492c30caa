package com.lannovia.exhibition.login

/**
 * 用户简要信息
 */
class UserSimpleInfo(val zheaderpic: String,
                     val zusername: String)
