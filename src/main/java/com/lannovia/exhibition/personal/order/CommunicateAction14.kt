package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class CommunicateAction14(
    private val item: OrderListData,
    private val adapter: OrderListFragment.OrderAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    private val data: OrderListData
) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Passes kefuid and drawingname, unlike CommunicateAction2's user2id and companyname; any
        // of the three null throws.
        adapter.fragment.clickCommunicated(
            position,
            item.kefuid!!,
            item.drawingname!!,
            item.kefuphone!!
        )
    }
}
