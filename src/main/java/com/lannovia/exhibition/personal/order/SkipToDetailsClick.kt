/*
 * Per-row click function that forwards the bound position and the order's id and type to the
 * fragment's skipToDetails, and the clicked view is not used.
 */
package com.lannovia.exhibition.personal.order

import android.view.View

internal class SkipToDetailsClick(private val adapter: OrderListFragment.OrderAdapter,
                                  private val position: Int,
                                  private val data: OrderListData) : (View?) -> Unit {
    override fun invoke(view: View?) {
        // Opens details by id and type; both must be non-null or the click throws.
        adapter.fragment.skipToDetails(position, data.id!!, data.type!!)
    }

}
