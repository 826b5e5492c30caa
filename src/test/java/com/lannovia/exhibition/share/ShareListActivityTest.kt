/*
 * Robolectric tests publish shares straight through ShareService as given accounts, then open
 * ShareListActivity to check the rows, the details page, sharing to QQ, the sharer's profile and
 * paging. openList measures and lays out the RecyclerView by hand, so rows exist as view holders
 * and a scroll can reach the end of the list.
 */
package com.lannovia.exhibition.share

import android.view.View
import android.webkit.WebView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.personal.userinfo.PersonInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ShareListActivityTest : AppTest() {

    private fun publish(phone: String, title: String): String {
        signIn(phone)
        // Signing in first makes the share belong to that account. The returned share URL is the
        // one the details page and the QQ link must later match.
        return ServiceFactory.get(ShareService::class.java).publishShare(PublishShareRequest().apply {
            this.title = title; content = "<p>$title</p>"; pic = "img/share1.png"; status = "0"
        }).toBlocking().first().data!!.shareurl!!
    }

    /** The list laid out 400 px high: its newest rows are on screen, the rest below. */
    private fun openList(): Pair<ShareListActivity, SwipeRecyclerView> {
        val activity = Robolectric.buildActivity(ShareListActivity::class.java).setup().get()
        val list = activity.findViewById<SwipeRecyclerView>(R.id.shareListSwipeRecycler)
        // Waits until the adapter holds more than one item, so the first page is in before layout.
        waitFor { list.adapter.itemCount > 1 }
        // Robolectric lays out nothing here on its own. Measuring at 1080 by 400 and then laying
        // out creates holders only for the rows that fit.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.recyclerView.layout(0, 0, 1080, 400)
        return activity to list
    }

    /**
     * Position 0 holds the newest share. The cast fails if that row has no holder after layout.
     */
    private fun firstRow(list: SwipeRecyclerView) = list.recyclerView.findViewHolderForAdapterPosition(0) as ShareViewHolder

    @Test
    fun shareOpensItsPageSharesToQQAndShowsTheSharersProfile() {
        val link = publish("13900000004", "特装展台验收要点")
        val (activity, list) = openList()
        val holder = firstRow(list)
        assertEquals("特装展台验收要点", holder.simpleContentText.text)
        assertEquals("王工", holder.nameText.text)
        holder.containerView.performClick()
        val detailsIntent = shadowOf(activity).nextStartedActivity
        val details = Robolectric.buildActivity(ShareDetailsActivity::class.java, detailsIntent).setup().get()
        // lastLoadedUrl shows that the details page loads exactly the URL the publish returned.
        assertEquals(link, shadowOf(details.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        details.findViewById<View>(R.id.shareRelative).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareToQQImage).performClick()
        // The share completes asynchronously, so the test waits until QQ's last params carry the
        // same link as titleUrl.
        waitFor { ShareSDK.getPlatform(QQ.NAME).lastShareParams?.titleUrl == link }

        holder.avatarImage.performClick()
        // The profile screen starts only after an asynchronous step, so the test peeks until an
        // intent exists before taking it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(PersonInfoActivity::class.java.name, profile.component!!.className)
        assertEquals("1003", PersonInfoActivity.getId(profile))
    }

    @Test
    fun listLoadsTenAtATimeAndOrdinarySharerHasNoProfile() {
        // Eleven new shares, together with any already on the server, fill more than one page of
        // ten.
        repeat(11) { publish("13800000001", "逛展随拍$it") }
        val (_, list) = openList()
        assertEquals(10, list.adapter.itemCount)
        firstRow(list).avatarImage.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "普通用户暂无主页信息" }
        // Scrolling far past the end reaches the last row and starts loading the next page.
        list.recyclerView.scrollBy(0, 100_000)
        waitFor { list.adapter.itemCount > 10 }
        // Only a lower bound is checked, since the total also counts shares already on the server.
        assertTrue(list.adapter.itemCount >= 13)
    }
}
