/*
 * Lets a host count finished record-list refreshes, as MyWalletActivity does.
 */
package com.lannovia.exhibition.personal.wallet

interface RecordRefreshContainer {

    fun onRecordRefreshComplete()
}
