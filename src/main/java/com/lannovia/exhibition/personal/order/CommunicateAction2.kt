package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class CommunicateAction2(
    private val item: OrderListData,
    private val adapter: OrderListFragment.OrderAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    private val data: OrderListData
) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Passes user2id and companyname, unlike CommunicateAction14's kefuid and drawingname;
        // each of the three must be non-null.
        adapter.fragment.clickCommunicated(
            position,
            item.user2id!!,
            item.companyname!!,
            item.kefuphone!!
        )
    }
}
