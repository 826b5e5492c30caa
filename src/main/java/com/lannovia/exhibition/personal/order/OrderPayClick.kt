/*
 * Click handler that passes a row's position, order id and order type to the fragment's clickPay;
 * both values must be non-null.
 */
package com.lannovia.exhibition.personal.order

import android.view.View

internal class OrderPayClick(private val adapter: OrderListFragment.OrderAdapter,
                             private val position: Int,
                             private val data: OrderListData) : (View?) -> Unit {
    override fun invoke(view: View?) {
        adapter.fragment.clickPay(position, data.id!!, data.type!!)
    }

}
