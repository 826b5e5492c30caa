package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class DetailsAction11(
    private val adapter: OrderListFragment.OrderAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    private val data: OrderListData
) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Reads id and type from data, not item; either being null throws here.
        adapter.fragment.skipToDetails(position, data.id!!, data.type!!)
    }
}
