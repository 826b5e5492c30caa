/*
 * Covers the drawing trade screen and the drawing order details screen. The trade screen holds one
 * list fragment per tab of a FilterSelector. Tests switch tabs by clicking the tab's view, wait
 * for the current fragment's SwipeRecyclerView to fill, and act on its rows. A buyer order is
 * placed and paid through the server, then confirmed and deleted from the list or from the details
 * screen, checking status and userdel on the server record. A recreated activity must show exactly
 * one fragment, the current one.
 */
package com.lannovia.exhibition.personal.drawing

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.filter.FilterSelector
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.pay.PayActivity
import com.lannovia.exhibition.personal.order.DrawingOrderDetailsActivity
import com.lannovia.exhibition.personal.order.OrderService
import com.lannovia.exhibition.personal.order.SingleOrderRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DrawingTradeActivityTest : AppTest() {

    @Before
    fun buyer() {
        server.reset()
        signIn("13800000001")
    }

    /** Items and dividers alternate in the tab row, so tab n is child 2n. */
    private fun tab(activity: Activity, n: Int) =
        (activity.findViewById<FilterSelector>(R.id.drawingTab) as ViewGroup).getChildAt(2 * n).performClick()

    /**
     * Reads the list of whichever fragment is current, so it has to be called again after every
     * tab switch.
     */
    private fun visibleList(activity: DrawingTradeActivity) =
        activity.currentFragment!!.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).recyclerView

    /** The list adapter adds a footer row. */
    private fun count(list: android.support.v7.widget.RecyclerView) = list.adapter!!.itemCount - 1

    @Test
    fun buyerConfirmsThenDeletesAPurchase() {
        val oid = placeOrder("2", "3001")
        server.confirmPayment(oid)
        val activity = Robolectric.buildActivity(DrawingTradeActivity::class.java).setup().get()
        // Tab 2 lists the buyer's paid purchase; settle lets the fragment change run before the
        // list is read.
        tab(activity, 2)
        settle(100)
        val list = visibleList(activity)
        waitFor { count(list) == 1 }
        // Confirming moves the order to status "2" on the server, after which the row shows its
        // delete button.
        rowsOf(list)[0].findViewById<TextView>(R.id.confirmText).performClick()
        waitFor { server.orders().single()["status"] == "2" }
        waitFor { rowsOf(list)[0].findViewById<TextView>(R.id.deleteText).visibility == android.view.View.VISIBLE }
        rowsOf(list)[0].findViewById<TextView>(R.id.deleteText).performClick()
        waitFor { count(list) == 0 }
        // Deleting from the list only flags the order for this user: the record stays and userdel
        // becomes "1".
        assertEquals("1", server.orders().single()["userdel"])
    }

    @Test
    fun designerSeesPublishedDrawingAndSale() {
        placeOrder("2", "3001")
        // Signs in as the drawing's designer after the buyer has ordered, so the sale appears on
        // that side, still unpaid.
        signIn("13900000007")
        val activity = Robolectric.buildActivity(DrawingTradeActivity::class.java).setup().get()
        tab(activity, 0)
        settle(100)
        val published = visibleList(activity)
        // This account is expected to have two published drawings on the first tab.
        waitFor { count(published) == 2 }
        tab(activity, 1)
        settle(100)
        val sales = visibleList(activity)
        waitFor { count(sales) == 1 }
        assertEquals("待付款", rowsOf(sales)[0].findViewById<TextView>(R.id.statusText).text.toString())
    }

    @Test
    fun turnedScreenShowsOneTabOnly() {
        val controller = Robolectric.buildActivity(DrawingTradeActivity::class.java).setup()
        tab(controller.get(), 2)
        settle(100)
        controller.recreate()
        settle(100)
        val shown = controller.get().supportFragmentManager.fragments.filterIsInstance<BaseFragment>().filter { !it.isHidden }
        // After the rebuild, only the current fragment may be visible, and a later tab switch must
        // still leave a single visible fragment.
        assertEquals(listOf(controller.get().currentFragment), shown)
        tab(controller.get(), 1)
        settle(100)
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<BaseFragment>().count { !it.isHidden })
    }

    private fun details(oid: String) = Robolectric.buildActivity(DrawingOrderDetailsActivity::class.java,
        Intent().also { DrawingOrderDetailsActivity.initDrawingDetails(it, oid, "1") }).setup().get()

    @Test
    fun orderDetailsOpenPaymentForAnUnpaidDrawing() {
        val oid = placeOrder("2", "3001")
        val activity = details(oid)
        waitFor { activity.findViewById<TextCard>(R.id.drawingNameCard).content == "极简白色展台" }
        // For an unpaid order, the operation button starts the payment screen carrying the same
        // order id.
        activity.findViewById<TextView>(R.id.operationText).performClick()
        val pay = shadowOf(activity).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals(oid, PayActivity.getOrderID(pay))
    }

    @Test
    fun deletingAFinishedOrderInDetailsReportsBack() {
        val oid = placeOrder("2", "3001")
        server.confirmPayment(oid)
        // Confirms directly through the service, blocking on the first emission, so the details
        // screen opens on a finished order.
        ServiceFactory.get(OrderService::class.java).confirmOrder(SingleOrderRequest(oid)).toBlocking().first()
        val activity = details(oid)
        val operation = activity.findViewById<TextView>(R.id.operationText)
        // The operation button switches to the delete label once the finished order has loaded.
        waitFor { operation.text == "删除订单" }
        operation.performClick()
        waitFor { activity.isFinishing }
        // Deleting from details finishes the screen with RESULT_OK, so the caller knows to
        // refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("1", server.orders().single()["userdel"])
    }
}
