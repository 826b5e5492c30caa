/*
 * Drives the designer details screen under Robolectric for a signed-in user and checks where each
 * of its buttons leads. The first test waits for the details and both fragment lists. It then
 * checks, in order, the map launch, a follow read back through FavoriteService, the chat link from
 * the contact dialog, the WeChat share title and the DanBaoActivity launch. The second test uses a
 * designer id whose details request fails, and checks that the service and contact buttons then do
 * nothing.
 */
package com.lannovia.exhibition.supplier.designer

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.home.DanBaoActivity
import com.lannovia.exhibition.map.MapActivity
import com.lannovia.exhibition.personal.favorite.FavoriteService
import com.lannovia.exhibition.personal.favorite.GetFollowRequest
import com.lannovia.exhibition.supplier.CaseFragment
import com.lannovia.exhibition.supplier.FindingSession
import com.lannovia.exhibition.supplier.RemarkFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DesignerDetailsActivityTest : AppTest() {

    /**
     * Finds the first attached fragment of the given type and returns its swipeRecycler list.
     * first throws when no such fragment is attached, and the !! fails if the fragment's view is
     * not created yet.
     */
    private fun list(activity: DesignerDetailsActivity, type: Class<*>) = activity.supportFragmentManager.fragments
            .first { type.isInstance(it) }.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)

    @Test
    fun exhibitorViewsDesignerFollowsChatsSharesAndOrders() {
        // The follow check below expects the list to hold exactly this one id, which rests on the
        // reset done here.
        server.reset()
        signIn("13800000002")
        val intent = Intent(RuntimeEnvironment.getApplication(), DesignerDetailsActivity::class.java)
        DesignerDetailsActivity.init(intent, "1009", "71")
        val activity = Robolectric.buildActivity(DesignerDetailsActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.designerNameText).text == "陈设计" }
        assertEquals("陈设计工作室", activity.findViewById<TextView>(R.id.companyValueText).text)
        waitFor { list(activity, CaseFragment::class.java).adapter.itemCount == 1 && list(activity, RemarkFragment::class.java).adapter.itemCount == 2 }

        activity.findViewById<View>(R.id.addressLinear).performClick()
        // nextStartedActivity takes the intent off Robolectric's queue, so each later check sees
        // only what was started after it.
        assertEquals(MapActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.favoriteFrame).performClick()
        // Confirms the follow by reading the follow list back through the service, blocking on its
        // first emission, until the list holds just this designer's id.
        waitFor {
            ServiceFactory.get(FavoriteService::class.java).getFollowList(GetFollowRequest().apply { type = "7"; num = "1"; pagesize = "10" })
                    .toBlocking().first().data!!.map { it.zid } == listOf("1009")
        }

        activity.findViewById<View>(R.id.communicateText).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.chatText).performClick()
        val chat = shadowOf(activity).nextStartedActivity.data!!
        // The contact dialog's chat option starts an activity whose data URI carries the designer
        // id as targetId and the shown name as title.
        assertEquals(listOf("1009", "陈设计"), listOf(chat.getQueryParameter("targetId"), chat.getQueryParameter("title")))

        activity.findViewById<View>(R.id.shareRelative).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareToWechatImage).performClick()
        // The expected share title is the company name, not the designer's name, read from the
        // last share params of the shared Wechat platform object.
        assertEquals("陈设计工作室", ShareSDK.getPlatform(Wechat.NAME).lastShareParams.title)

        activity.findViewById<View>(R.id.serviceText).performClick()
        val danBao = shadowOf(activity).nextStartedActivity
        assertEquals(DanBaoActivity::class.java.name, danBao.component!!.className)
        assertEquals("7", DanBaoActivity.getType(danBao))
    }

    @Test
    fun serviceAndContactWaitForTheDetails() {
        signIn("13800000002")
        val intent = Intent(RuntimeEnvironment.getApplication(), DesignerDetailsActivity::class.java)
        DesignerDetailsActivity.init(intent, "1999", "71")
        val activity = Robolectric.buildActivity(DesignerDetailsActivity::class.java, intent).setup().get()
        // the loading shown for the details closes when their request has failed
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // With no details loaded, neither tap may start an activity or open a dialog; the != true
        // check also passes when there is no dialog at all.
        activity.findViewById<View>(R.id.serviceText).performClick()
        activity.findViewById<View>(R.id.communicateText).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }
}
