package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class CancelAction13(
    private val item: OrderListData,
    private val adapter: OrderListFragment.OrderAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    private val data: OrderListData
) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Same call as CancelAction1; a null item id throws when the view is clicked.
        adapter.fragment.clickCancel(position, item.id!!)
    }
}
