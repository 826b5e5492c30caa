package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class OrderPayClick(private val data: OrderListData,
                             private val adapter: OrderListFragment.OrderAdapter,
                             private val holder: RecyclerView.ViewHolder,
                             private val position: Int,
                             private val item: OrderListData
) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        // Both data.id and data.type must be non-null; if either is missing, the click throws
        // before clickPay is called.
        adapter.fragment.clickPay(position, data.id!!, data.type!!)
    }

}
