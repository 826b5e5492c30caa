/*
 * Click handler that passes a row's position and order id to the fragment's clickCancel; a null id
 * throws.
 */
package com.lannovia.exhibition.personal.order

import android.view.View

internal class OrderCancelClick(private val adapter: OrderListFragment.OrderAdapter,
                                private val position: Int,
                                private val data: OrderListData) : (View?) -> Unit {
    override fun invoke(view: View?) {
        adapter.fragment.clickCancel(position, data.id!!)
    }

}
