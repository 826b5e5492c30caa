/*
 * Holds the fields of a registration reply. Unlike the login reply read in NewUserActivity, every
 * field here is non-null.
 */
package com.lannovia.exhibition.login

class RegisterResponseData(
		val id: String,
		val rtoken: String,
		val Zuser: String,
		val type: String,
		val typetwo: String,
		val userphone: String,
		val userqq: String,
		val userweixin: String,
		val userappkey: String,
		val zheaderpic: String,
		val iscompany: String,
		val sex: String,
		val address: String,
		val identity: String,
		val renzhengstatus: String
)
