package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class ConfirmAction12(
    private val item: OrderListData,
    private val adapter: OrderListFragment.OrderAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    private val data: OrderListData
) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Position is the value passed at construction; a null item id throws on click.
        adapter.fragment.clickConfirm(position, item.id!!)
    }
}
