/*
 * Function object bound to one order row that passes the row's stored contact values to the
 * fragment through clickCommunicated when clicked, and the view argument is ignored.
 */
package com.lannovia.exhibition.personal.order

import android.view.View

internal class DesignerCommunicateClick(private val adapter: OrderListFragment.OrderAdapter,
                                        private val position: Int,
                                        private val data: OrderListData) : (View?) -> Unit {
    override fun invoke(view: View?) {
        // user2id, drawingname and kefuphone must all be non-null, or the click throws before
        // clickCommunicated runs.
        adapter.fragment.clickCommunicated(position, data.user2id!!, data.drawingname!!, data.kefuphone!!)
    }

}
