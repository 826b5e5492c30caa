/*
 * Exercises the drawing details screen end to end against the test server. An exhibitor follows a
 * drawing and buys it through the confirm and pay screens. Buy and contact do nothing when the
 * details failed to load, and a signed-out buyer is sent to sign in. When the drawing is opened
 * from its designer's home page, the buy bar shows for other users but is hidden from the designer
 * himself.
 */
package com.lannovia.exhibition.drawing

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.ImageBrowser.ImageBrowseActivity
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.login.NewUserActivity
import com.lannovia.exhibition.pay.PayActivity
import com.lannovia.exhibition.personal.favorite.FavoriteService
import com.lannovia.exhibition.personal.favorite.GetFollowRequest
import com.lannovia.exhibition.personal.userinfo.PersonInfoActivity
import com.lannovia.exhibition.share.ShareListActivity
import com.lannovia.exhibition.supplier.FindingSession
import android.support.v4.view.ViewPager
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

class DrawingDetailsActivityTest : AppTest() {

    @Before
    fun fresh() = server.reset()

    private fun open(): DrawingDetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DrawingDetailsActivity::class.java)
        DrawingDetailsActivity.initDrawData(intent, "3001", false)
        val activity = Robolectric.buildActivity(DrawingDetailsActivity::class.java, intent).setup().get()
        // Opening waits for drawingDetails, which is set once the details request returns.
        waitFor { activity.drawingDetails != null }
        return activity
    }

    @Test
    fun exhibitorFollowsAndBuysDrawing() {
        signIn("13800000002")
        val activity = open()
        assertEquals("极简白色展台", activity.findViewById<TextView>(R.id.drawingTitleText).text)
        assertEquals("陈设计", activity.findViewById<TextView>(R.id.designerNameText).text)
        val banner = activity.findViewById<ViewPager>(R.id.drawingBanner)
        (banner.adapter!!.instantiateItem(banner, 0) as View).performClick()
        assertEquals(ImageBrowseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.favoriteFrame).performClick()
        // The follow is sent in the background, so the follow list is polled until it holds
        // exactly this drawing.
        waitFor {
            ServiceFactory.get(FavoriteService::class.java).getFollowList(GetFollowRequest().apply { type = "2"; num = "1"; pagesize = "10" })
                    .toBlocking().first().data!!.map { it.zid } == listOf("3001")
        }

        activity.findViewById<View>(R.id.buyItImmediately).performClick()
        val order = Robolectric.buildActivity(ConfirmDrawingOrderActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("极简白色展台", order.findViewById<TextView>(R.id.drawingNameText).text)
        order.findViewById<View>(R.id.confirmCommitText).performClick()
        waitFor { shadowOf(order).peekNextStartedActivity() != null }

        // The server must hold exactly one order, with the buyer as userid, the designer as
        // user2id and the drawing as drawpackid.
        val stored = server.orders().single()
        assertEquals(listOf("1002", "1009", "2", "3001", "1200.00"),
                listOf("userid", "user2id", "type", "drawpackid", "price").map { stored[it] })
        val pay = Robolectric.buildActivity(PayActivity::class.java, shadowOf(order).nextStartedActivity).setup().get()
        waitFor { pay.findViewById<TextView>(R.id.totalPriceText).text == "1200.00" }
        // This money section is expected to be visible for a drawing order.
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.drawingMoneyAmountLinear).visibility)
    }

    @Test
    fun buyAndContactWaitForTheDetails() {
        signIn("13800000002")
        val intent = Intent(RuntimeEnvironment.getApplication(), DrawingDetailsActivity::class.java)
        // An id the server does not know, which the screen reports with a toast.
        DrawingDetailsActivity.initDrawData(intent, "3999", false)
        val activity = Robolectric.buildActivity(DrawingDetailsActivity::class.java, intent).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() == "图纸不存在" }
        activity.findViewById<View>(R.id.buyItImmediately).performClick()
        activity.findViewById<View>(R.id.communicateText).performClick()
        // Neither tap may start a screen or leave a dialog showing; != true also passes when no
        // dialog was ever created.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun signedOutBuyAsksToSignIn() {
        // There is no signIn here, and the emptyUserTable step leaves no user behind.
        val activity = open()
        activity.findViewById<View>(R.id.buyItImmediately).performClick()
        assertEquals(NewUserActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** 陈设计's home page as the share list opens it, and his drawing 木质自然风展台 tapped there. */
    private fun openFromHisHomePage(): DrawingDetailsActivity {
        val shares = Robolectric.buildActivity(ShareListActivity::class.java).setup().get()
        // Loading the profile starts PersonInfoActivity with its data, so the test waits for that
        // launch.
        shares.getUserInfoData("1009")
        waitFor { shadowOf(shares).peekNextStartedActivity() != null }
        val page = Robolectric.buildActivity(PersonInfoActivity::class.java, shadowOf(shares).nextStartedActivity).setup().get()
        // rowsOf lays out every published row, and single() fails unless exactly one row shows
        // that drawing's name.
        rowsOf(page.findViewById(R.id.recyclerViewPublish)).single { "木质自然风展台" in FindingSession.texts(it) }
                .findViewById<View>(R.id.publishItem).performClick()
        val activity = Robolectric.buildActivity(DrawingDetailsActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        waitFor { activity.drawingDetails != null }
        return activity
    }

    @Test
    fun drawingFromTheDesignersPageIsBoughtByOthersButNotByHimself() {
        signIn("13900000004")
        val other = openFromHisHomePage()
        // A different account sees the operation bar and can buy.
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.operationLinear).visibility)
        other.findViewById<View>(R.id.buyItImmediately).performClick()
        assertEquals(ConfirmDrawingOrderActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)

        // Signing in again replaces the stored user; the same drawing opened by its own designer
        // must hide the bar.
        signIn("13900000007")
        assertEquals(View.GONE, openFromHisHomePage().findViewById<View>(R.id.operationLinear).visibility)
    }
}
