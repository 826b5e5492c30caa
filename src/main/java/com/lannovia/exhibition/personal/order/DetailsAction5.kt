package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

internal class DetailsAction5(
    private val adapter: OrderListFragment.OrderAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    private val data: OrderListData
) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Uses data rather than item for id and type; a null either way throws.
        adapter.fragment.skipToDetails(position, data.id!!, data.type!!)
    }
}
