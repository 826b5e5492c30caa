/*
 * Holds the user record the server returns for password, QQ and WeChat login and for getUserInfo.
 * Every field is a non-null String, so status and flag values such as iscompany and renzhengstatus
 * arrive as text.
 */
package com.lannovia.exhibition.login

class LoginResponseData(val id: String,
                        val rtoken: String,
                        val Zuser:String,
                        val type: String,
                        val typetwo: String, //分类
                        val userphone: String, //电话
                        val userqq: String,
                        val userweixin: String,
                        val userappkey: String, //开放平台钥匙
                        val zheaderpic: String, //头像
                        val iscompany: String,
                        val sex: String,
                        val address: String,
                        val identity: String,   //认证 名称
                        val renzhengstatus: String,  //认证状态
                        val userinfo: String)    //用户信息
