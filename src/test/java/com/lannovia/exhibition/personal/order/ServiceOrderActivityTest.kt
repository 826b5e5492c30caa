/*
 * Checks the supplier's view of orders. Each test first builds orders as the buyer account, using
 * placeOrder, server.confirmPayment and direct OrderService calls. It then signs in as the
 * supplier and opens ServiceOrderActivity, using the fragment whose status is ORDER_STATUS_ALL.
 * Rows are checked for their status text and for which action buttons are visible. Deletes are
 * checked both in the fragment's dataList and in the server's record.
 */
package com.lannovia.exhibition.personal.order

import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class ServiceOrderActivityTest : AppTest() {

    /**
     * Reads a row's status label as a String, so it can be compared with string literals.
     */
    private fun status(row: android.view.View) = row.findViewById<TextView>(R.id.statusText).text.toString()

    /** The buyer pays, confirms and rates one order and pays a second; the factory sees both. */
    @Test
    fun supplierSeesOrderStatusesAndDeletesACompletedOrder() {
        server.reset()
        signIn("13800000001")
        val done = placeOrder("4", "1003")
        server.confirmPayment(done)
        val orders = ServiceFactory.get(OrderService::class.java)
        // The done order is confirmed and then remarked, so it ends complete. toRemark stops after
        // confirm and so waits for a remark.
        orders.confirmOrder(SingleOrderRequest(done)).toBlocking().first()
        orders.remarkOrder(RemarkOrderRequest(done, "5", "很好")).toBlocking().first()
        val toRemark = placeOrder("4", "1003")
        server.confirmPayment(toRemark)
        orders.confirmOrder(SingleOrderRequest(toRemark)).toBlocking().first()

        signIn("13900000004")
        val activity = Robolectric.buildActivity(ServiceOrderActivity::class.java).setup().get()
        // The activity holds several ServiceOrderFragment instances, so the fragment is picked by
        // its status rather than its position.
        val all = activity.supportFragmentManager.fragments.filterIsInstance<ServiceOrderFragment>().first { it.status == ORDER_STATUS_ALL }
        val list = all.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).recyclerView
        // Waiting on dataList means both orders have loaded before any row is read.
        waitFor { all.dataList.size == 2 }
        // rowsOf yields one row more than the two orders here, so the last one is dropped before
        // the rows are compared.
        val rows = rowsOf(list).dropLast(1)
        // The order placed later comes first, so toRemark's row precedes the completed one.
        assertEquals(listOf("待评价", "已完成"), rows.map { status(it) })
        val buttons = listOf(R.id.cancelOrderText, R.id.deleteOrderText, R.id.communicateText, R.id.confirmOrderText, R.id.remarkOrderText)
        // For each row, buttons is filtered down to its visible ids, in list order. Only the
        // completed order offers delete, and both offer communicate.
        assertEquals(listOf(listOf(R.id.communicateText), listOf(R.id.deleteOrderText, R.id.communicateText)),
            rows.map { row -> buttons.filter { row.findViewById<android.view.View>(it).visibility == android.view.View.VISIBLE } })

        rows[1].findViewById<TextView>(R.id.deleteOrderText).performClick()
        waitFor { all.dataList.size == 1 }
        // A delete from the supplier side marks user2del on the server, not the userdel flag that
        // the buyer's delete sets.
        assertEquals("1", server.orders().first { it["id"] == done }["user2del"])
    }

    @Test
    fun rowRebuiltForAnotherStatusShowsOnlyItsButtons() {
        server.reset()
        signIn("13800000001")
        val toConfirm = placeOrder("4", "1003")
        server.confirmPayment(toConfirm)
        val done = placeOrder("4", "1003")
        server.confirmPayment(done)
        val orders = ServiceFactory.get(OrderService::class.java)
        orders.confirmOrder(SingleOrderRequest(done)).toBlocking().first()
        orders.remarkOrder(RemarkOrderRequest(done, "5", "很好")).toBlocking().first()

        signIn("13900000004")
        val activity = Robolectric.buildActivity(ServiceOrderActivity::class.java).setup().get()
        val all = activity.supportFragmentManager.fragments.filterIsInstance<ServiceOrderFragment>().first { it.status == ORDER_STATUS_ALL }
        val list = all.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).recyclerView
        waitFor { all.dataList.size == 2 }
        // The completed order is first in the list. After it is deleted, row 0 is drawn again for
        // the not-confirmed order. Its delete button must then be hidden, not left visible from
        // the deleted row.
        rowsOf(list)[0].findViewById<TextView>(R.id.deleteOrderText).performClick()
        waitFor { all.dataList.size == 1 }
        val row = rowsOf(list)[0]
        assertEquals(activity.getString(R.string.order_status_not_confirm_text), status(row))
        assertEquals(android.view.View.GONE, row.findViewById<android.view.View>(R.id.deleteOrderText).visibility)
        assertEquals(android.view.View.VISIBLE, row.findViewById<android.view.View>(R.id.communicateText).visibility)
    }

    @Test
    fun recreatedScreenLoadsItsOrders() {
        server.reset()
        signIn("13800000001")
        server.confirmPayment(placeOrder("4", "1003"))
        signIn("13900000004")
        val controller = Robolectric.buildActivity(ServiceOrderActivity::class.java).setup()
        // recreate destroys the activity and builds it again. The fragment found afterwards must
        // still load the one paid order.
        controller.recreate()
        val all = controller.get().supportFragmentManager.fragments.filterIsInstance<ServiceOrderFragment>().first { it.status == ORDER_STATUS_ALL }
        waitFor { all.dataList.size == 1 }
    }
}
