/*
 * Drives the payment screen against the in-test server. Each test places an order as the signed-in
 * buyer, opens the screen with that order's id, and checks both the views and the order record the
 * server holds. The before hook resets the server and signs in again, so each test works with
 * exactly one order and server.orders().single() holds. Account transfer must show the receiving
 * bank dialog and leave the order unpaid. The two online channels only record their pay type, and
 * an order that is already paid is refused with a toast.
 */
package com.lannovia.exhibition.pay

import android.content.Intent
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.personal.order.MyOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PayActivityTest : AppTest() {

    @Before
    fun signIn() {
        server.reset()
        signIn("13800000001")
    }

    /**
     * PayActivity.init writes the order id and the same type used by placeOrder into the intent.
     * setup runs the activity through create, start and resume before it is returned.
     */
    private fun open(oid: String) = Robolectric.buildActivity(PayActivity::class.java,
        Intent().also { PayActivity.init(it, oid, "4") }).setup().get()

    @Test
    fun accountTransferShowsReceivingAccountAndLeavesOrderUnpaid() {
        val oid = placeOrder("4", "1003")
        val activity = open(oid)
        val number = server.orders().single()["ordernumber"].toString()
        // The screen loads the order asynchronously, so the test waits for the server's order
        // number to appear before it compares the price.
        waitFor { activity.findViewById<TextView>(R.id.orderNumberText).text.contains(number) }
        assertEquals(server.orders().single()["price"], activity.findViewById<TextView>(R.id.totalPriceText).text.toString())

        activity.findViewById<android.view.View>(R.id.accountCheck).performClick()
        activity.findViewById<android.view.View>(R.id.payText).performClick()
        waitFor { activity.payByAccountDialog.isShowing }
        val dialog = activity.payByAccountDialog
        assertEquals("中国工商银行", dialog.findViewById<TextView>(R.id.bankText).text.toString())
        // Opening the dialog alone changes neither the pay type nor the status; both keep the
        // unpaid value "0".
        assertEquals("0", server.orders().single()["paytype"])
        assertEquals("0", server.orders().single()["status"])

        dialog.findViewById<android.view.View>(R.id.confirmCommitText).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MyOrderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun alipayAndWeChatAnswerUnpaid() {
        val oid = placeOrder("4", "1003")
        val activity = open(oid)
        waitFor { activity.findViewById<TextView>(R.id.totalPriceText).text.isNotEmpty() }
        activity.findViewById<android.view.View>(R.id.weChatCheck).performClick()
        activity.findViewById<android.view.View>(R.id.payText).performClick()
        waitFor { server.orders().single()["paytype"] == "1" }
        // Gives pending work time to run, so a late result intent would be seen; an unpaid channel
        // must never set one.
        settle()
        assertNull(shadowOf(activity).resultIntent)

        activity.findViewById<android.view.View>(R.id.alipayCheck).performClick()
        activity.findViewById<android.view.View>(R.id.payText).performClick()
        waitFor { server.orders().single()["paytype"] == "2" }
        settle(1000)
        assertEquals("0", server.orders().single()["status"])
        assertNull(shadowOf(activity).resultIntent)
    }

    @Test
    fun paidOrderIsRefused() {
        val oid = placeOrder("4", "1003")
        // Marks the order paid on the server before the screen opens, so the pay button meets a
        // paid order.
        server.confirmPayment(oid)
        val activity = open(oid)
        waitFor { activity.findViewById<TextView>(R.id.totalPriceText).text.isNotEmpty() }
        activity.findViewById<android.view.View>(R.id.payText).performClick()
        waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "订单已支付" }
        assertEquals("1", server.orders().single()["status"])
    }
}
