/*
 * Pair of nullable code and name values, both null until assigned.
 */
package com.lannovia.exhibition.personal.wallet

class BindBankMessage {
    var zcode: String? = null
    var zname: String? = null

}
