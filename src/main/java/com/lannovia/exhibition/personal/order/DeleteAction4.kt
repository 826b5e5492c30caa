package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class DeleteAction4(
    private val item: OrderListData,
    private val adapter: OrderListFragment.OrderAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    private val data: OrderListData
) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // The captured position goes with the id; a null item id throws here.
        adapter.fragment.clickDelete(position, item.id!!)
    }
}
