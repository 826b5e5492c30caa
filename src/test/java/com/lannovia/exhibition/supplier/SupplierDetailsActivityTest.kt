/*
 * Robolectric tests open SupplierDetailsActivity for a supplier and check its header, labels,
 * banner, map, follow, chat, call and share actions. They also cover the case and remark tabs,
 * recreation, missing details, and how the screen treats different accounts. open and controller
 * build the screen with init and wait until both the name and the expected number of remark rows
 * have loaded, since every later check depends on that data. The remark and case lists sit in
 * fragments found by type. followed() asks the server for the follow list directly, so the follow
 * state is checked where it is stored.
 */
package com.lannovia.exhibition.supplier

import android.Manifest
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.ImageBrowser.ImageBrowseActivity
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.home.DanBaoActivity
import com.lannovia.exhibition.login.NewUserActivity
import com.lannovia.exhibition.map.MapActivity
import com.lannovia.exhibition.personal.favorite.FavoriteService
import com.lannovia.exhibition.personal.favorite.GetFollowRequest
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.personal.order.OrderService
import com.lannovia.exhibition.personal.order.RemarkOrderRequest
import com.lannovia.exhibition.personal.order.SingleOrderRequest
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

class SupplierDetailsActivityTest : AppTest() {

    @Before
    fun fresh() = server.reset()

    private fun open(id: String = "1003", remarkRows: Int = 4) = controller(id, remarkRows).get()

    private fun controller(id: String = "1003", remarkRows: Int = 4): ActivityController<SupplierDetailsActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), SupplierDetailsActivity::class.java)
        // Every test here opens the supplier with type 4 and the same third argument; only the id
        // varies.
        SupplierDetailsActivity.init(intent, id, "4", "41")
        val controller = Robolectric.buildActivity(SupplierDetailsActivity::class.java, intent).setup()
        // remarkRows counts the header row as well, so the default 4 means the header plus three
        // remarks.
        waitFor { controller.get().findViewById<TextView>(R.id.nameText).text.isNotEmpty() && remarks(controller.get()).adapter.itemCount == remarkRows }
        return controller
    }

    /**
     * Takes the first fragment of the matching type; the !! fails the test if its view has not
     * been created.
     */
    private fun remarks(activity: SupplierDetailsActivity) = activity.supportFragmentManager.fragments
            .first { it is RemarkFragment }.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)

    private fun cases(activity: SupplierDetailsActivity) = activity.supportFragmentManager.fragments
            .first { it is CaseFragment }.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)

    /**
     * Asks for type 4 follows of the signed-in account, page 1 of 10, and keeps only the ids for
     * comparing lists.
     */
    private fun followed(): List<String> = ServiceFactory.get(FavoriteService::class.java)
            .getFollowList(GetFollowRequest().apply { type = "4"; num = "1"; pagesize = "10" }).toBlocking().first().data!!.map { it.zid!! }

    @Test
    fun exhibitorViewsSupplierFollowsChatsCallsAndShares() {
        signIn("13800000002")
        val activity = open()
        assertEquals("沪上展览工厂", activity.findViewById<TextView>(R.id.nameText).text)
        assertEquals(listOf("特装搭建", "标摊搭建", "报馆"), FindingSession.texts(activity.findViewById<ViewGroup>(R.id.labelFlex)))
        // Cases load separately from the details, so the two case rows are awaited on their own.
        waitFor { cases(activity).adapter.itemCount == 2 }

        val pager = activity.findViewById<ViewPager>(R.id.displayBannerViewPager)
        (pager.adapter!!.instantiateItem(pager, 1) as View).performClick()
        val browse = shadowOf(activity).nextStartedActivity
        assertEquals(ImageBrowseActivity::class.java.name, browse.component!!.className)
        assertEquals(1, browse.getIntExtra("position", -1))

        activity.findViewById<View>(R.id.locationLinear).performClick()
        assertEquals(MapActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.favoriteFrame).performClick()
        // The follow request is asynchronous, so the server's follow list is polled until it holds
        // this supplier.
        waitFor { followed() == listOf("1003") }

        activity.findViewById<View>(R.id.communicateText).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.chatText).performClick()
        // The chat choice starts an intent whose data URI carries the supplier id as targetId.
        assertEquals("1003", shadowOf(activity).nextStartedActivity.data!!.getQueryParameter("targetId"))
        // The call path needs CALL_PHONE, so it is granted before the contact dialog is opened a
        // second time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        activity.findViewById<View>(R.id.communicateText).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.callText).performClick()
        // The call intent starts asynchronously, so the test waits for ACTION_CALL before reading
        // its tel: URI.
        waitFor { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_CALL }
        assertEquals("tel:13900000004", shadowOf(activity).nextStartedActivity.data.toString())

        activity.findViewById<View>(R.id.shareRelative).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareToQQImage).performClick()
        // The QQ share carries the supplier name as its title.
        assertEquals("沪上展览工厂", ShareSDK.getPlatform(QQ.NAME).lastShareParams.title)
    }

    @Test
    fun remarkFilterShowsOnlyBadRemarks() {
        val activity = open()
        // Row 0 of the remark list is the header that holds the rating category filter.
        val header = FindingSession.row(remarks(activity), 0)
        // Child 3 of ratingCategory is the bad remark filter. Picking it leaves the header and one
        // remark, hence two rows.
        val bad = header.findViewById<ViewGroup>(R.id.ratingCategory).getChildAt(3)
        bad.performClick()
        waitFor { remarks(activity).adapter.itemCount == 2 }
        // Row 1 is the only remark left after filtering.
        assertTrue(FindingSession.texts(FindingSession.row(remarks(activity), 1)).contains("撤展有些慢。"))
    }

    @Test
    fun remarksPastTheFirstTenLoadWhenScrolled() {
        signIn("13800000002")
        val orders = ServiceFactory.get(OrderService::class.java)
        // Each round places an order, confirms its payment, confirms the order and remarks it. The
        // eight new remarks plus the three already there make eleven.
        repeat(8) {
            val oid = placeOrder("4", "1003")
            server.confirmPayment(oid)
            orders.confirmOrder(SingleOrderRequest(oid)).toBlocking().first()
            orders.remarkOrder(RemarkOrderRequest(oid, "5", "第${it + 1}次合作")).toBlocking().first()
        }
        // eleven remarks: the header and the first ten, then the eleventh below them
        val list = remarks(open(remarkRows = 11))
        // Laying out at 400 px keeps the later rows off screen, so the scroll reaches the end and
        // loads the eleventh remark as row 12.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.recyclerView.layout(0, 0, 1080, 400)
        list.recyclerView.scrollBy(0, 100_000)
        waitFor { list.adapter.itemCount == 12 }
    }

    @Test
    fun recreatedScreenKeepsItsCaseAndRemarkTabs() {
        val controller = controller()
        // recreate destroys and rebuilds the activity, so the tab fragments must come back and
        // load their data again.
        controller.recreate()
        val again = controller.get()
        waitFor { cases(again).adapter.itemCount == 2 && remarks(again).adapter.itemCount == 4 }
        // the details reach the introduction shown, and a pull on the Cases tab reloads the cases shown
        assertTrue(again.supportFragmentManager.fragments.first { it is SupplierIntroductionFragment }
                .view!!.findViewById<TextView>(R.id.contentText).text.isNotEmpty())
        // Selects tab 1, the Cases tab, and sets isRefreshing before calling onRefresh, as a pull
        // would; the spinner must stop once the cases have reloaded.
        again.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        again.findViewById<SwipeRefreshLayout>(R.id.rootSwipe).isRefreshing = true
        again.onRefresh()
        waitFor { !again.findViewById<SwipeRefreshLayout>(R.id.rootSwipe).isRefreshing }
    }

    @Test
    fun secondTapUnfollows() {
        signIn("13800000002")
        val activity = open()
        val icon = activity.findViewById<ImageView>(R.id.favoriteIconImage)
        activity.findViewById<View>(R.id.favoriteFrame).performClick()
        // The icon changes only after the server answers, so the test waits on the drawable's
        // resource id, not on the click.
        waitFor { shadowOf(icon.drawable).createdFromResId == R.mipmap.favorite_primary }
        assertEquals(listOf("1003"), followed())
        activity.findViewById<View>(R.id.favoriteFrame).performClick()
        // A second tap switches the icon back and removes the supplier from the server's follow
        // list.
        waitFor { shadowOf(icon.drawable).createdFromResId == R.mipmap.favorite_white }
        assertTrue(followed().isEmpty())
    }

    @Test
    fun guaranteeAndContactWaitForTheDetails() {
        signIn("13800000002")
        val intent = Intent(RuntimeEnvironment.getApplication(), SupplierDetailsActivity::class.java)
        // The mock server has no details for id 1999, so the details request fails.
        SupplierDetailsActivity.init(intent, "1999", "4", "41")
        val activity = Robolectric.buildActivity(SupplierDetailsActivity::class.java, intent).setup().get()
        // the loading shown for the details closes when their request has failed
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        activity.findViewById<View>(R.id.guaranteeTransactionText).performClick()
        activity.findViewById<View>(R.id.communicateText).performClick()
        // Both buttons need loaded details, so neither may start an activity or leave a dialog
        // showing.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun signedOutFollowAsksToSignIn() {
        val activity = open()
        // When signed out, tapping follow opens the sign-in screen.
        activity.findViewById<View>(R.id.favoriteFrame).performClick()
        assertEquals(NewUserActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun ordinaryUserGetsNoGuaranteeOrder() {
        signIn("13800000001")
        val activity = open()
        // This account may not place a guarantee order: the click must not reach the amount screen
        // and shows a dialog instead.
        activity.findViewById<View>(R.id.guaranteeTransactionText).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertTrue(next == null || next.component?.className != DanBaoActivity::class.java.name)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
