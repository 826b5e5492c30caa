/*
 * Holds the amount string that WithdrawActivity fills before calling withdraw.
 */
package com.lannovia.exhibition.personal.wallet

import com.lannovia.exhibition.base.BaseRequest

class WithdrawRequest : BaseRequest() {
    var price: String? = null
}
