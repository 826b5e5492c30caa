/*
 * Per-row click function that asks the fragment behind the adapter to delete the order, using the
 * position captured when the row was bound.
 */
package com.lannovia.exhibition.personal.order

import android.view.View

internal class OrderDeleteClick(private val adapter: OrderListFragment.OrderAdapter,
                                private val position: Int,
                                private val data: OrderListData) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // The captured position goes with the id; a null item id throws here.
        adapter.fragment.clickDelete(position, data.id!!)
    }
}
