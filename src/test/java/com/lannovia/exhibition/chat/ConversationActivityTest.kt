/*
 * Checks the chat screen. Starting a private chat as the app does must resolve to
 * ConversationActivity and title the chat with the partner's name. Tapping the partner's portrait
 * opens a profile for some accounts, and for ordinary users it only shows a toast.
 */
package com.lannovia.exhibition.chat

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.personal.userinfo.PersonInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ConversationActivityTest : AppTest() {

    /** Starts a private chat as the app's screens do, and opens the screen the conversation Uri resolves to. */
    private fun openChat(targetId: String, title: String): ConversationActivity {
        signIn("13800000002")
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        RongCloud.startPrivateChat(from, targetId, title)
        val intent = shadowOf(from).nextStartedActivity
        // The started intent is resolved through the package manager rather than by reading a
        // component, since it targets a conversation Uri.
        assertEquals(ConversationActivity::class.java.name, from.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(ConversationActivity::class.java, intent).setup().get()
    }

    private fun clickPortrait(activity: ConversationActivity) {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, "portrait", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        // first() fails the test if no view carries the portrait content description.
        found.first().performClick()
    }

    @Test
    fun chatTitledWithPartnerNameAndPortraitOpensTheirProfile() {
        val activity = openChat("1009", "陈设计")
        waitFor { activity.findViewById<TextView>(R.id.titleText).text == "陈设计" }
        clickPortrait(activity)
        // The profile may start only after a background load, hence the wait before taking the
        // intent.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(PersonInfoActivity::class.java.name, profile.component!!.className)
        assertEquals("1009", PersonInfoActivity.getId(profile))
        assertEquals("陈设计", PersonInfoActivity.getUserInfoDetail(profile)!!.name)
    }

    @Test
    fun ordinaryUsersPortraitOpensNoProfile() {
        val activity = openChat("1001", "张三")
        waitFor { activity.findViewById<TextView>(R.id.titleText).text == "张三" }
        clickPortrait(activity)
        waitFor { ShadowToast.getTextOfLatestToast() == "普通用户暂无主页信息" }
        // The toast is awaited first, so a late profile launch would still be caught here.
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }
}
