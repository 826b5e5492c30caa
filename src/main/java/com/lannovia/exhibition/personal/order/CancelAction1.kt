package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class CancelAction1(
    private val item: OrderListData,
    private val adapter: OrderListFragment.OrderAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    private val data: OrderListData
) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Uses the position captured at creation; a null item id throws on click.
        adapter.fragment.clickCancel(position, item.id!!)
    }
}
