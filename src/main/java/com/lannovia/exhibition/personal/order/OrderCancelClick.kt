package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class OrderCancelClick(private val data: OrderListData,
                                private val adapter: OrderListFragment.OrderAdapter,
                                private val holder: RecyclerView.ViewHolder,
                                private val position: Int,
                                private val item: OrderListData
) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        // The click throws if data.id is null, because of the !!, before clickCancel runs.
        adapter.fragment.clickCancel(position, data.id!!)
    }

}
