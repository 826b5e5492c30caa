package com.lannovia.exhibition.personal.wallet

/**
 * 描述：银行列表项
 */
data class BankName(
        val zid: String,
        val zname: String
)
