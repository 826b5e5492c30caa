/*
 * Drives the order-details screen through the whole life of an account-transfer order in
 * Robolectric, against the test server that is reset before each test. openTransferOrder signs in,
 * places an order and asks OrderService for the account-transfer pay message, which leaves the
 * order as the pay screen would. It then builds OrderDetailsActivity from an intent filled by
 * initOrder. The tests follow progress mainly through the operation button's label, which changes
 * as the order advances. After each step they also check the order's record on the server.
 */
package com.lannovia.exhibition.personal.order

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.RatingView
import com.lannovia.exhibition.component.dialog.SendEmailSuccessDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OrderDetailsActivityTest : AppTest() {

    @Before
    fun fresh() = server.reset()

    /**
     * Looks up an order record on the test server by id. first throws if no record carries that
     * id.
     */
    private fun order(id: String) = server.orders().first { it["id"] == id }

    /** An order the buyer chose to pay by account transfer, as the pay screen leaves it, opened in details. */
    private fun openTransferOrder(): Pair<String, OrderDetailsActivity> {
        signIn("13800000001")
        val oid = placeOrder(ORDER_TYPE_FACTORY, "1003")
        // Blocking on first() makes the pay-message call finish before the activity is built, so
        // the details screen loads an order already in the transfer state.
        ServiceFactory.get(OrderService::class.java).getPayOrderMessage(GetPayOrderMessageRequest(oid, PAY_TYPE_ACCOUNT)).toBlocking().first()
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity::class.java)
        // initOrder must fill the intent before buildActivity, because the activity is set up from
        // that intent.
        OrderDetailsActivity.initOrder(intent, oid, ORDER_TYPE_FACTORY)
        val details = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get()
        return oid to details
    }

    private fun operation(details: OrderDetailsActivity) = details.findViewById<TextView>(R.id.operationText)

    @Test
    fun exportCredentialConfirmRemarkAndDelete() {
        val (oid, details) = openTransferOrder()
        // The label comes from an asynchronous load. Clicking before it reads the
        // upload-credentials text would act on an order the screen has not loaded yet.
        waitFor { operation(details).text == details.getString(R.string.order_upload_transfer_credentials) }
        details.findViewById<View>(R.id.consultingLinear).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.chatText).performClick()
        // The chat started from the consulting dialog targets the same id that was passed to
        // placeOrder, carried as the targetId query parameter.
        assertEquals("1003", shadowOf(details).nextStartedActivity.data!!.getQueryParameter("targetId"))

        details.findViewById<View>(R.id.menuFrame).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.emailEdit).setText("buyer@example.com")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmCommitText).performClick()
        waitFor { ShadowDialog.getLatestDialog() is SendEmailSuccessDialog }

        // Calling updateImage hands over a local file under CREDENTIAL_KEY, as a picker would. The
        // next operation click then uploads it.
        details.updateImage(OrderDetailsActivity.CREDENTIAL_KEY, arrayListOf(pictureFile()))
        operation(details).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == details.getString(R.string.upload_success) }
        assertTrue(order(oid)["cert"].toString().startsWith("upload/"))
        // Lets the refresh that follows the upload finish, so it cannot land after confirmPayment
        // and overwrite the newer state.
        settle(500) // the refresh the upload starts

        // confirmPayment changes only the server's record. The onRefresh call below is what makes
        // the screen reload and offer the confirm-finish action.
        server.confirmPayment(oid)
        details.onRefresh()
        waitFor { operation(details).text == details.getString(R.string.confirm_finish) }
        operation(details).performClick()
        waitFor { operation(details).text == details.getString(R.string.go_to_remark) }
        // Confirming moves the server's status to "2". The remark below moves it to "3".
        assertEquals("2", order(oid)["status"])
        operation(details).performClick()
        val remark = ShadowDialog.getLatestDialog()
        remark.findViewById<RatingView>(R.id.ratingView).setScore(5.0)
        remark.findViewById<EditText>(R.id.contentEdit).setText("搭建准时")
        remark.findViewById<View>(R.id.confirmCommitText).performClick()
        // The remark section only becomes visible once the remark has been saved, so it marks the
        // end of the submit.
        waitFor { details.findViewById<View>(R.id.remarkLinear).visibility == View.VISIBLE }
        assertEquals("3", order(oid)["status"])

        details.findViewById<View>(R.id.deleteLinear).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the delete alert finishes the activity. The server sets userdel to "1", and
        // the result code the activity leaves is -2.
        waitFor { details.isFinishing }
        assertEquals("1", order(oid)["userdel"])
        assertEquals(-2, shadowOf(details).resultCode)
    }

    @Test
    fun invalidEmailIsRefusedBeforeSending() {
        val (_, details) = openTransferOrder()
        waitFor { operation(details).text == details.getString(R.string.order_upload_transfer_credentials) }
        details.findViewById<View>(R.id.menuFrame).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.emailEdit).setText("buyer-at-example")
        dialog.findViewById<View>(R.id.confirmCommitText).performClick()
        // An invalid address is refused on the spot: the invalid-email hint is toasted and the
        // dialog stays open instead of sending.
        assertEquals(details.getString(R.string.hint_input_email_is_invalid), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
    }
}
