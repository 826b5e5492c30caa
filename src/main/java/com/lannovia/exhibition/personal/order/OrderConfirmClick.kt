/*
 * Click handler that passes a row's position and order id to the fragment's clickConfirm; the id
 * must be non-null or invoke throws.
 */
package com.lannovia.exhibition.personal.order

import android.view.View

internal class OrderConfirmClick(private val adapter: OrderListFragment.OrderAdapter,
                                 private val position: Int,
                                 private val data: OrderListData) : (View?) -> Unit {
    override fun invoke(view: View?) {
        adapter.fragment.clickConfirm(position, data.id!!)
    }

}
