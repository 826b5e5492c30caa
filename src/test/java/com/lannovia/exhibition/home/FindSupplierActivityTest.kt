/*
 * Covers publishing a demand from the find-supplier screen opened for the factory type. A set-up
 * demand goes through the supplier type, service type, city, time, area, budget and contact
 * fields. A registration service takes its name and price from the chosen budget item. After a
 * successful submit, the screen shows the success dialog and finishes a few seconds later, and the
 * server must have notified only the matching suppliers.
 */
package com.lannovia.exhibition.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.dialog.PublishSuccessDialog
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.input.MessageActivity
import com.lannovia.exhibition.model.database.User
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class FindSupplierActivityTest : AppTest() {

    private fun open(): FindSupplierActivity {
        signIn("13800000002")
        val intent = Intent().also { FindSupplierActivity.setInitType(it, User.TYPE_FACTORY) }
        val activity = Robolectric.buildActivity(FindSupplierActivity::class.java, intent).setup().get()
        // Opening waits for the three registration budget items to load.
        waitFor { activity.registrationBudgetList.size == 3 }
        return activity
    }

    private fun serviceRow(activity: FindSupplierActivity, position: Int): View {
        val recycler = activity.findViewById<RecyclerView>(R.id.serviceTypeRecycler)
        // A spec of 0 means size 0 in UNSPECIFIED mode, so rows take their natural size; layout
        // then creates them for findViewHolderForAdapterPosition.
        recycler.measure(0, 0); recycler.layout(0, 0, 1000, 100)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.serviceTypeText)
    }

    private fun writeIn(activity: FindSupplierActivity, view: Int, text: String) {
        activity.findViewById<View>(view).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK,
                Intent().also { MessageActivity.setContent(it, text) })
    }

    private fun submitAndWaitForSuccess(activity: FindSupplierActivity) {
        activity.findViewById<View>(R.id.publishCommitText).performClick()
        waitFor { ShadowDialog.getLatestDialog() is PublishSuccessDialog }
        // Advancing main looper time by three seconds lets the delayed finish after the success
        // dialog run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun exhibitorPublishesSetUpDemandToFactories() {
        val activity = open()
        activity.findViewById<View>(R.id.supplierTypeCard).performClick()
        // Accepts the dialog's first option, which is expected to be the factory type.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finish).performClick()
        assertEquals(activity.getString(R.string.factory), activity.findViewById<TextCard>(R.id.supplierTypeCard).getContent())
        serviceRow(activity, 1).performClick()
        assertEquals("2", activity.currentServiceTypeID)
        activity.findViewById<TextCard>(R.id.topicCard).setContent("春季家电展")
        activity.findViewById<View>(R.id.cityCard).performClick()
        val cityPop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Idling lets the popup fill its province and city fields before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The card is expected to show province and city joined by one space.
        val picked = cityPop.findViewById<TextView>(R.id.get_sheng).text.toString() + " " + cityPop.findViewById<TextView>(R.id.get_shi).text
        cityPop.findViewById<View>(R.id.Select_City_Ok).performClick()
        assertEquals(picked, activity.findViewById<TextCard>(R.id.cityCard).getContent())
        writeIn(activity, R.id.tv_msg1, "国家会展中心8号馆")
        activity.findViewById<View>(R.id.timeCard).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finish).performClick()
        assertTrue(activity.findViewById<TextCard>(R.id.timeCard).getContent().contains(" 至 "))
        activity.findViewById<TextCard>(R.id.areaCard).setContent("36")
        // Entering 00.125 must read back as 0.12: the leading zero is dropped and the value is cut
        // to two decimals.
        activity.findViewById<TextCard>(R.id.budgetCard).setContent("00.125")
        assertEquals("0.12", activity.findViewById<TextCard>(R.id.budgetCard).getContent())
        activity.findViewById<TextCard>(R.id.budgetCard).setContent("5000")
        // The contact person is prefilled from the signed-in account.
        assertEquals("李展商", activity.findViewById<TextCard>(R.id.contactPersonCard).getContent())
        writeIn(activity, R.id.tv_msg, "需要两层特装")
        submitAndWaitForSuccess(activity)
        // The factory account must get a message ending with the demand's title, while the other
        // account gets none that mentions it.
        assertTrue(server.messagesOf("13900000014").any { it["zcontent"].toString().endsWith("发布了需求：春季家电展") })
        assertTrue(server.messagesOf("13900000005").none { it["zcontent"].toString().contains("春季家电展") })
    }

    @Test
    fun registrationServiceTakesItsNameAndPriceFromTheChosenBudget() {
        val activity = open()
        serviceRow(activity, 2).performClick()
        // Choosing the registration service swaps the basic message fields for the budget card.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.registrationBudgetCard).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.basicMessageLinear).visibility)
        activity.findViewById<View>(R.id.registrationBudgetCard).performClick()
        val budgets = Robolectric.buildActivity(RegistrationBudgetActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = budgets.findViewById<RecyclerView>(R.id.budgetRecycler)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals("加急报馆", list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.projectNameText).text)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The budget screen's result is delivered by hand, since Robolectric does not pass results
        // between separately built activities.
        shadowOf(activity).receiveResult(Intent(activity, RegistrationBudgetActivity::class.java), Activity.RESULT_OK,
                shadowOf(budgets).resultIntent)
        // The third budget item's price fills the card, and its name becomes the demand title
        // checked below.
        assertEquals("3500", activity.findViewById<TextCard>(R.id.registrationBudgetCard).getContent())
        writeIn(activity, R.id.tv_msg, "代办报馆手续")
        submitAndWaitForSuccess(activity)
        assertTrue(server.messagesOf("13900000004").any { it["zcontent"].toString().endsWith("发布了需求：加急报馆") })
    }
}
