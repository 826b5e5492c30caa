/*
 * Tests the order list screen: the row buttons for pay, chat, cancel and delete, confirming and
 * rating a designer order, and results that arrive after the list was re-created. The screen's
 * current fragment holds one OrderListFragment per status in its child fragment manager. list
 * waits until the fragment for the wanted status has a view, the expected row count and a bound
 * last row, and then returns its recycler. Actions are checked on the server's order record, found
 * by id, and on the row's status text.
 */
package com.lannovia.exhibition.personal.order

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.chat.ConversationActivity
import com.lannovia.exhibition.component.RatingView
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.pay.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MyOrderActivityTest : AppTest() {

    @Before
    fun fresh() = server.reset()

    /**
     * Finds the order by id, and throws if it is missing.
     */
    private fun order(id: String) = server.orders().first { it["id"] == id }

    /** The list of the tab with [status] in the type shown now, once its first page is in. */
    private fun list(screen: MyOrderActivity, status: String, rows: Int): RecyclerView {
        // Set inside the wait's condition once the tab is found, and read only after waitFor
        // returns.
        lateinit var recycler: RecyclerView
        waitFor {
            val tab = screen.currentFragment!!.childFragmentManager.fragments
                .filterIsInstance<OrderListFragment>().firstOrNull { it.status == status && it.view != null }
            // Waits for the data size, the recycler and a bound last row with its status text
            // together, so clicks on the returned list land on a real row.
            tab != null && tab.dataList.size == rows &&
                tab.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).recyclerView.also { recycler = it }
                    .findViewHolderForAdapterPosition(rows - 1)?.itemView?.findViewById<View>(R.id.statusText) != null
        }
        return recycler
    }

    /**
     * Uses !! on the view holder, so the row must already be laid out; call list first.
     */
    private fun click(recycler: RecyclerView, position: Int, id: Int) =
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()

    @Test
    fun rowActionsPayContactCancelAndDelete() {
        signIn("13800000001")
        val oid = placeOrder(ORDER_TYPE_FACTORY, "1003")
        val screen = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        val all = list(screen, ORDER_STATUS_ALL, 1)

        click(all, 0, R.id.payOrderText)
        val pay = shadowOf(screen).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals(oid, PayActivity.getOrderID(pay))

        click(all, 0, R.id.communicateText)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.chatText).performClick()
        val chat = shadowOf(screen).nextStartedActivity
        // The chat intent's data URI carries the supplier id and name as query parameters.
        assertEquals("1003", chat.data!!.getQueryParameter("targetId"))
        assertEquals("沪上展览工厂", chat.data!!.getQueryParameter("title"))

        click(all, 0, R.id.cancelOrderText)
        waitFor { order(oid)["usercancel"] == "1" }
        // After cancelling, the row stays and its status text shows the disabled label.
        waitFor { (all.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.statusText)).text == screen.getString(R.string.order_status_disable) }
        click(all, 0, R.id.deleteOrderText)
        // An itemCount of 1 leaves only the footer, so the row is gone.
        waitFor { order(oid)["userdel"] == "1" && all.adapter!!.itemCount == 1 }
    }

    @Test
    fun designerOrderIsConfirmedThenRemarked() {
        signIn("13800000001")
        val oid = placeOrder(ORDER_TYPE_DESIGNER, "1009")
        server.confirmPayment(oid)
        val screen = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        // The title opens the order type chooser; entry 4 lists the designer orders.
        screen.findViewById<View>(R.id.titleFrame).performClick()
        val types = screen.findViewById<RecyclerView>(R.id.orderTypeRecycler)
        waitFor { types.findViewHolderForAdapterPosition(4) != null }
        (types.findViewHolderForAdapterPosition(4) as OrderTypeViewHolder).typeText.performClick()
        val designer = list(screen, ORDER_STATUS_ALL, 1)
        assertEquals("陈设计", designer.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.designerNameText).text)

        click(designer, 0, R.id.confirmOrderText)
        waitFor { order(oid)["status"] == "2" }
        click(designer, 0, R.id.remarkOrderText)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.contentEdit).setText("方案很用心")
        dialog.findViewById<View>(R.id.confirmCommitText).performClick()
        // Submitting without a score shows the empty-score hint and must leave the order at status
        // "2".
        assertEquals(screen.getString(R.string.hint_service_score_is_empty), ShadowToast.getTextOfLatestToast())
        settle()
        assertEquals("2", order(oid)["status"])

        // The score is set on the same dialog, which is opened again from the row before the
        // second commit.
        dialog.findViewById<RatingView>(R.id.ratingView).setScore(4.0)
        click(designer, 0, R.id.remarkOrderText)
        dialog.findViewById<View>(R.id.confirmCommitText).performClick()
        waitFor { order(oid)["status"] == "3" }
        // The comment is stored as a map of stars and text; the score 4.0 arrives as "4".
        assertEquals(mapOf("zstars" to "4", "zcontent" to "方案很用心"), order(oid)["comment"])
        val row = { designer.findViewHolderForAdapterPosition(0)!!.itemView }
        waitFor { row().findViewById<TextView>(R.id.statusText).text == screen.getString(R.string.order_status_complete_text) }
        // A completed row hides its remark button.
        assertEquals(View.GONE, row().findViewById<View>(R.id.remarkOrderText).visibility)
    }

    /**
     * Opens a screen for a result from the all tab's only row with [button]; while it is open the
     * system re-creates the order list (a turned screen, or a restore after the process was
     * killed). Returns the new list screen and the request of the opened screen.
     */
    private fun recreatedWhileOpen(button: Int): Pair<MyOrderActivity, ShadowActivity.IntentForResult> {
        signIn("13800000001")
        placeOrder(ORDER_TYPE_FACTORY, "1003")
        val controller = Robolectric.buildActivity(MyOrderActivity::class.java).setup()
        click(list(controller.get(), ORDER_STATUS_ALL, 1), 0, button)
        // Keeps the request code so it can be replayed to the new instance.
        val opened = shadowOf(controller.get()).nextStartedActivityForResult
        // recreate replaces the activity, so controller.get() now returns the new one.
        controller.recreate()
        return controller.get() to opened
    }

    @Test
    fun payResultReachesARecreatedList() {
        val (screen, pay) = recreatedWhileOpen(R.id.payOrderText)
        // setPayStatus fills the result as a paid account transfer.
        val paid = Intent().also { PayActivity.setPayStatus(it, true, PAY_TYPE_ACCOUNT) }
        shadowOf(screen).callOnActivityResult(pay.requestCode, Activity.RESULT_OK, paid)
        // Passes once the re-created list, after taking the result, still reaches its one loaded
        // row.
        list(screen, ORDER_STATUS_ALL, 1)
    }

    @Test
    fun detailsResultReachesARecreatedList() {
        val (screen, opened) = recreatedWhileOpen(R.id.containerLinear)
        val details = Robolectric.buildActivity(OrderDetailsActivity::class.java, opened.intent).setup().get()
        // Waiting for the unpaid status makes sure the details screen has loaded before going
        // back.
        waitFor { details.findViewById<TextView>(R.id.statusText).text == details.getString(R.string.order_status_not_pay_text) }
        details.findViewById<View>(R.id.backFrame).performClick()
        // The details screen's own result code and intent are handed to the new list instance.
        shadowOf(screen).callOnActivityResult(opened.requestCode, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        list(screen, ORDER_STATUS_ALL, 1)
    }

    /** -2 is what the details screen answers after deleting the order. */
    @Test
    fun deletionResultReachesARecreatedList() {
        val (screen, opened) = recreatedWhileOpen(R.id.containerLinear)
        // No intent comes with this code. The server order was not removed, so the reloaded list
        // still shows one row.
        shadowOf(screen).callOnActivityResult(opened.requestCode, -2, null)
        list(screen, ORDER_STATUS_ALL, 1)
    }
}
