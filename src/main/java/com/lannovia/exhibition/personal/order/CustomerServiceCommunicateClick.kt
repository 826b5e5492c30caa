/*
 * Function object used as a click listener for one order row. It holds the adapter, position and
 * row data, and hands the row's contact details to the fragment behind the adapter.
 */
package com.lannovia.exhibition.personal.order

import android.view.View

internal class CustomerServiceCommunicateClick(private val adapter: OrderListFragment.OrderAdapter,
                                               private val position: Int,
                                               private val data: OrderListData) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Passes kefuid and drawingname, unlike SupplierCommunicateClick's user2id and companyname;
        // any of the three null throws.
        adapter.fragment.clickCommunicated(
            position,
            data.kefuid!!,
            data.drawingname!!,
            data.kefuphone!!
        )
    }
}
