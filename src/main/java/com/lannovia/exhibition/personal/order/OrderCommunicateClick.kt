package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class OrderCommunicateClick(private val data: OrderListData,
                                     private val adapter: OrderListFragment.OrderAdapter,
                                     private val holder: RecyclerView.ViewHolder,
                                     private val position: Int,
                                     private val item: OrderListData
) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        // user2id, drawingname and kefuphone must all be non-null, or the click throws before
        // clickCommunicated runs.
        adapter.fragment.clickCommunicated(position, data.user2id!!, data.drawingname!!, data.kefuphone!!)
    }

}
