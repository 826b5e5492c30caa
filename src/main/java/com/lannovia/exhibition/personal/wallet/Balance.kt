/*
 * Wallet balance value, carried as a price string.
 */
package com.lannovia.exhibition.personal.wallet

data class Balance(
        val price: String
)
