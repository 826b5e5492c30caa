/*
 * Robolectric tests follow the guarantee order from a supplier's details screen, through the
 * amount screen (DanBaoActivity) and ConfirmSupplierOrderActivity, to PayActivity; each screen is
 * built from the intent the previous one started. Every test resets the mock server and signs in
 * as an exhibitor, then checks both the screens and the order record the server stored. The
 * helpers must run in order: danBao waits for the supplier details before clicking, confirm types
 * an amount, fillAndCommit fills the required cards and picks a time, and pay waits for the order
 * to be created asynchronously.
 */
package com.lannovia.exhibition.supplier

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.home.DanBaoActivity
import com.lannovia.exhibition.pay.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ConfirmSupplierOrderActivityTest : AppTest() {

    @Before
    fun fresh() {
        // The reset limits server.orders() to orders from this test, which the single() and
        // isEmpty() checks rely on.
        server.reset()
        signIn("13800000002")
    }

    /** Supplier details, then the guarantee button: the amount screen. */
    private fun danBao(id: String, type: String): DanBaoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SupplierDetailsActivity::class.java)
        // init writes the supplier id and type into the intent; the last argument is left empty
        // here.
        SupplierDetailsActivity.init(intent, id, type, "")
        val details = Robolectric.buildActivity(SupplierDetailsActivity::class.java, intent).setup().get()
        // The guarantee button is clicked only after supplierDetails has loaded, so the click acts
        // on a loaded screen.
        waitFor { details.supplierDetails != null }
        details.findViewById<View>(R.id.guaranteeTransactionText).performClick()
        return Robolectric.buildActivity(DanBaoActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
    }

    /** The order form reached with [price] typed on the amount screen. */
    private fun confirm(id: String, type: String, price: String): ConfirmSupplierOrderActivity {
        val danBao = danBao(id, type)
        danBao.findViewById<EditText>(R.id.ev_danbao_price).setText(price)
        danBao.findViewById<View>(R.id.communicateText).performClick()
        return Robolectric.buildActivity(ConfirmSupplierOrderActivity::class.java, shadowOf(danBao).nextStartedActivity).setup().get()
    }

    private fun fillAndCommit(activity: ConfirmSupplierOrderActivity) {
        activity.findViewById<TextCard>(R.id.exhibitionNameCard).setContent("上海国际车展")
        activity.findViewById<TextCard>(R.id.exhibitionAddressCard).setContent("国家会展中心")
        activity.findViewById<View>(R.id.selectTimeCard).performClick()
        // The time picker opens as a dialog; its finish button closes it without changing the
        // selection, and the form needs a time before commit.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finish).performClick()
        activity.findViewById<View>(R.id.confirmCommitText).performClick()
    }

    private fun pay(activity: ConfirmSupplierOrderActivity): PayActivity {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PayActivity::class.java.name, intent.component!!.className)
        val pay = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        // The total arrives asynchronously, so non-empty text marks that PayActivity has loaded
        // the order.
        waitFor { pay.findViewById<TextView>(R.id.totalPriceText).text.isNotEmpty() }
        return pay
    }

    @Test
    fun guaranteeOrderReachesPayment() {
        val activity = confirm("1003", "4", "1000")
        assertEquals("沪上展览工厂", activity.findViewById<TextView>(R.id.supplierNameText).text)
        // Worked number: the 1000 typed on the amount screen shows as 1050.0 for this supplier
        // type, five percent more. The test waits because the charged price arrives after the form
        // opens.
        waitFor { activity.findViewById<TextView>(R.id.priceText).text == "1050.0" }
        // The contact card is prefilled with the signed-in account's phone.
        assertEquals("13800000002", activity.findViewById<TextCard>(R.id.contactPhoneCard).getContent())
        fillAndCommit(activity)
        val pay = pay(activity)

        val order = server.orders().single()
        // The stored order keeps the buyer and supplier ids, the type, the typed base price and
        // the charged price, both with two decimals, and the exhibition name.
        assertEquals(listOf("1002", "1003", "4", "1000.00", "1050.00", "上海国际车展"),
                listOf("userid", "user2id", "type", "baseprice", "price", "ordername").map { order[it] })
        assertEquals("1050.00", pay.findViewById<TextView>(R.id.totalPriceText).text)
        // The pay screen shows the order number the server generated for this order.
        assertTrue(pay.findViewById<TextView>(R.id.orderNumberText).text.contains(order["ordernumber"].toString()))
    }

    @Test
    fun rentOrderIsChargedTheFeeTheFormShows() {
        val activity = confirm("1005", "5", "200")
        // For type 5 the typed 200 becomes 216.0, eight percent more. The pay screen must charge
        // that same amount, written with two decimals.
        assertEquals("216.0", activity.findViewById<TextView>(R.id.priceText).text)
        fillAndCommit(activity)
        assertEquals("216.00", pay(activity).findViewById<TextView>(R.id.totalPriceText).text)
    }

    @Test
    fun emptyAmountAndMissingNameSendNoOrder() {
        val danBao = danBao("1003", "4")
        // With no amount typed, the amount screen shows a toast and starts nothing.
        danBao.findViewById<View>(R.id.communicateText).performClick()
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(danBao).nextStartedActivity)

        val activity = confirm("1003", "4", "100")
        activity.findViewById<View>(R.id.confirmCommitText).performClick()
        // settle lets pending work run, so the empty order list shows that no order was sent, not
        // that one is still on its way.
        settle()
        assertEquals(activity.getString(R.string.hint_exhibition_name_is_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(server.orders().isEmpty())
    }
}
