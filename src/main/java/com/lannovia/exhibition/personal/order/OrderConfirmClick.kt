package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Confirm-button handler; the position and order data are fixed when the handler is built, not
 * read at click time.
 */
internal class OrderConfirmClick(private val data: OrderListData,
                                 private val adapter: OrderListFragment.OrderAdapter,
                                 private val holder: RecyclerView.ViewHolder,
                                 private val position: Int,
                                 private val item: OrderListData
                                 ) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        adapter.fragment.clickConfirm(position, data.id!!)
    }

}
