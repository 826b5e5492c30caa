/*
 * Click handler for one order row, written as a function type so it fits wherever a (View?) ->
 * Unit listener is expected; it ignores the view and forwards the row position and three fields of
 * the order to the adapter's fragment.
 */
package com.lannovia.exhibition.personal.order

import android.view.View

internal class SupplierCommunicateClick(private val adapter: OrderListFragment.OrderAdapter,
                                        private val position: Int,
                                        private val data: OrderListData) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Passes user2id and companyname, unlike CustomerServiceCommunicateClick's kefuid and
        // drawingname; each of the three must be non-null.
        adapter.fragment.clickCommunicated(
            position,
            data.user2id!!,
            data.companyname!!,
            data.kefuphone!!
        )
    }
}
