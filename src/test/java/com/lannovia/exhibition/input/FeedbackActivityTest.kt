/*
 * Drives the feedback, customer-service and about-us screens under Robolectric, resetting the
 * server and signing in a fixed account before every test. Each test builds its activity, clicks
 * views by id, then either polls a condition with waitFor or drains pending work with settle
 * before checking finishing state, the latest toast or the next started intent.
 */
package com.lannovia.exhibition.input

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.personal.ServiceActivity
import com.lannovia.exhibition.personal.setting.AboutUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FeedbackActivityTest : AppTest() {

    @Before
    fun signIn() {
        // The reset has to come before signIn; in the other order the sign-in would be wiped out
        // by the reset.
        server.reset()
        signIn("13800000001")
    }

    @Test
    fun feedbackIsSentAndTheScreenCloses() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.contentEdit).setText("希望增加更多城市")
        activity.findViewById<View>(R.id.menuFrame).performClick()
        // The send completes after the click returns, so the test polls until the screen finishes
        // itself instead of asserting straight away.
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyFeedbackIsNotSent() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Nothing was typed, so the click must neither send nor close; settle lets pending work
        // run so that a late finish would still be caught.
        activity.findViewById<View>(R.id.menuFrame).performClick()
        settle()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun customerServiceShowsThePhoneAndOpensTheChat() {
        val activity = Robolectric.buildActivity(ServiceActivity::class.java).setup().get()
        // The phone number only appears once the server has answered, so the online-service click
        // happens after that answer.
        waitFor { activity.findViewById<TextView>(R.id.servicePhoneText).text == "4008001234" }
        activity.findViewById<View>(R.id.onlineService).performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().contains("1011"))
    }

    @Test
    fun onlineServiceTappedBeforeTheAnswerOpensNothing() {
        // Only create() runs and the click comes before any answer, so no intent may be started.
        val activity = Robolectric.buildActivity(ServiceActivity::class.java).create().get()
        activity.findViewById<View>(R.id.onlineService).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aboutUsClosesOnBack() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.backFrame).performClick()
        assertTrue(activity.isFinishing)
    }
}
