/*
 * Tests the package details screen: state after recreation, behaviour when the package cannot be
 * loaded, and an exhibitor following, sharing and ordering a package through
 * ConfirmPackageOrderActivity into PayActivity. build puts the package id into the intent and sets
 * up the screen; open additionally waits until package 2001's title has arrived. The server is
 * reset before each test, so the follow list and orders start empty and single() can demand
 * exactly one order.
 */
package com.lannovia.exhibition.packagex

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.moments.WechatMoments
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.pay.PayActivity
import com.lannovia.exhibition.personal.favorite.FavoriteService
import com.lannovia.exhibition.personal.favorite.GetFollowRequest
import com.lannovia.exhibition.supplier.FindingSession
import com.lannovia.exhibition.supplier.RemarkFragment
import com.lannovia.exhibition.supplier.SupplierIntroductionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PackageDetailsActivityTest : AppTest() {

    @Before
    fun fresh() = server.reset()

    /**
     * Returns the controller rather than the activity so a test can recreate the screen.
     */
    private fun build(id: String = "2001"): ActivityController<PackageDetailsActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), PackageDetailsActivity::class.java)
        PackageDetailsActivity.setPackageID(intent, id)
        return Robolectric.buildActivity(PackageDetailsActivity::class.java, intent).setup()
    }

    private fun open(): PackageDetailsActivity {
        val activity = build().get()
        waitFor { activity.findViewById<TextView>(R.id.packageTitleText).text == "18㎡科技风特装套餐" }
        return activity
    }

    @Test
    fun recreatedScreenShowsItsIntroduction() {
        val controller = build()
        waitFor { controller.get().findViewById<TextView>(R.id.packageTitleText).text.isNotEmpty() }
        // After recreation the introduction fragment must still show content for the package.
        controller.recreate()
        val again = controller.get()
        waitFor { again.findViewById<TextView>(R.id.packageTitleText).text == "18㎡科技风特装套餐" }
        assertTrue(again.supportFragmentManager.fragments.first { it is SupplierIntroductionFragment }
                .view!!.findViewById<TextView>(R.id.contentText).text.isNotEmpty())
    }

    @Test
    fun orderAndContactWaitForTheDetails() {
        signIn("13800000002")
        val activity = build("2999").get()
        // Package 2999 does not exist on the server, so neither button has details to act on: no
        // intent starts and no dialog is left showing.
        waitFor { ShadowToast.getTextOfLatestToast() == "套餐不存在" }
        activity.findViewById<View>(R.id.guaranteeTransactionText).performClick()
        activity.findViewById<View>(R.id.communicateText).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // getLatestDialog may be null, so the check accepts no dialog as well as a dismissed one.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun exhibitorFollowsSharesAndOrdersPackage() {
        signIn("13800000002")
        val activity = open()
        // The expected price is the amount formatted through the symbol_RMB string resource.
        assertEquals(activity.getString(R.string.symbol_RMB, "16800"), activity.findViewById<TextView>(R.id.priceText).text)
        val remarks = activity.supportFragmentManager.fragments.first { it is RemarkFragment }.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)
        waitFor { remarks.adapter.itemCount == 2 }

        activity.findViewById<View>(R.id.favoriteFrame).performClick()
        waitFor {
            // Follow state is read back through FavoriteService, page 1 with size 10; the wait
            // ends when the only followed id is this package's.
            ServiceFactory.get(FavoriteService::class.java).getFollowList(GetFollowRequest().apply { type = "1"; num = "1"; pagesize = "10" })
                    .toBlocking().first().data!!.map { it.zid } == listOf("2001")
        }
        activity.findViewById<View>(R.id.shareRelative).performClick()
        // The share dialog's moments button shares through WechatMoments, whose lastShareParams
        // must carry the package title.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareToWechatMoments).performClick()
        assertEquals("18㎡科技风特装套餐", ShareSDK.getPlatform(WechatMoments.NAME).lastShareParams.title)

        activity.findViewById<View>(R.id.guaranteeTransactionText).performClick()
        // The order screen is built from the intent the details screen started, so the package
        // data travels as it does in the app.
        val order = Robolectric.buildActivity(ConfirmPackageOrderActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        order.findViewById<TextCard>(R.id.exhibitionNameCard).setContent("深圳礼品展")
        order.findViewById<TextCard>(R.id.exhibitionAddressCard).setContent("深圳会展中心")
        order.findViewById<View>(R.id.selectTimeCard).performClick()
        // Finish in the dialog opened by the time card sets the time needed before confirming.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finish).performClick()
        order.findViewById<View>(R.id.confirmCommitText).performClick()
        waitFor { shadowOf(order).peekNextStartedActivity() != null }

        // Exactly one order exists after the reset; its fields are compared in the fixed order of
        // the key list.
        val stored = server.orders().single()
        assertEquals(listOf("1002", "1", "2001", "16800.00", "深圳礼品展"),
                listOf("userid", "type", "drawpackid", "price", "ordername").map { stored[it] })
        val pay = Robolectric.buildActivity(PayActivity::class.java, shadowOf(order).nextStartedActivity).setup().get()
        waitFor { pay.findViewById<TextView>(R.id.totalPriceText).text == "16800.00" }
        // The package amount row must be visible on the pay screen for a package order.
        assertTrue(pay.findViewById<View>(R.id.packageMoneyAmountLinear).visibility == View.VISIBLE)
    }

    @Test
    fun ordinaryUserCannotOrderPackage() {
        signIn("13800000001")
        val activity = open()
        activity.findViewById<View>(R.id.guaranteeTransactionText).performClick()
        // For an ordinary user the order button starts nothing and shows a dialog instead.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
