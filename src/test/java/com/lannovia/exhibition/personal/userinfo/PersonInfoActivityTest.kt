/*
 * Tests another user's profile screen and the demand screens reached from it. Before each test the
 * server is reset and the supplier account signed in. Tests fetch a user's detail through
 * UserService.getUserInfo and pass it, with the uid, to PersonInfoActivity.init. The profile is
 * therefore drawn from a detail already in hand. Joining from UserDemandDetailsActivity is checked
 * through ProjectService's participant list.
 */
package com.lannovia.exhibition.personal.userinfo

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.personal.certification.CertificateRequest
import com.lannovia.exhibition.personal.certification.CertificationService
import com.lannovia.exhibition.personal.project.GetProjectListRequest
import com.lannovia.exhibition.personal.project.ProjectService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PersonInfoActivityTest : AppTest() {

    @Before
    fun supplier() {
        server.reset()
        signIn("13900000004")
    }

    @Test
    fun exhibitorProfileListsDemandsAndOpensOne() {
        val detail = ServiceFactory.get(UserService::class.java)
            .getUserInfo(SetUserInfoRequest().apply { uid = "1002" }).toBlocking().first().data
        val activity = Robolectric.buildActivity(PersonInfoActivity::class.java,
            Intent().also { PersonInfoActivity.init(it, detail, "1002") }).setup().get()
        assertEquals("李展商", activity.findViewById<TextView>(R.id.nicknameText).text.toString())
        // Demand rows are read right after setup, with no wait, and they carry the date and time
        // of the demand.
        val row = rowsOf(activity.findViewById<RecyclerView>(R.id.recyclerViewDemand))[0]
        assertEquals("12-01", row.findViewById<TextView>(R.id.dateText).text.toString())
        assertEquals("10:00", row.findViewById<TextView>(R.id.timeText).text.toString())
        row.findViewById<View>(R.id.demandItem).performClick()

        val demand = Robolectric.buildActivity(UserDemandDetailsActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        val join = demand.findViewById<TextView>(R.id.participantText)
        // The join button shows only after the demand has loaded for a user allowed to join, so
        // clicking must wait for it.
        waitFor { join.visibility == View.VISIBLE }
        assertEquals("工厂", demand.findViewById<TextCard>(R.id.supplierTypeCard).content)
        join.performClick()
        // The join counts only once the server's participant list for the signed-in user holds one
        // project.
        waitFor { ServiceFactory.get(ProjectService::class.java).getParticipantProjectList(GetProjectListRequest())
            .toBlocking().first().data.size == 1 }
    }

    @Test
    fun designerWithoutServicesOpensNothing() {
        // The test signs back in as the buyer and certifies it with the given type fields through
        // CertificationService. It then opens that account's own profile.
        signIn("13800000001")
        ServiceFactory.get(CertificationService::class.java).certificate(CertificateRequest().apply {
            type = "2"; twotype = "7"; contactname = "张三"; contactphone = "13800000001"
        }).toBlocking().first()
        val detail = ServiceFactory.get(UserService::class.java)
            .getUserInfo(SetUserInfoRequest().apply { uid = "1001" }).toBlocking().first().data
        val activity = Robolectric.buildActivity(PersonInfoActivity::class.java,
            Intent().also { PersonInfoActivity.init(it, detail, "1001") }).setup().get()
        activity.findViewById<View>(R.id.secondLayout).performClick()
        // For this profile, clicking the second layout starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun userProjectListShowsTheirDemands() {
        val activity = Robolectric.buildActivity(UserProjectListActivity::class.java,
            Intent().putExtra("userId", "1002")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewProject)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("12-01", rowsOf(list)[0].findViewById<TextView>(R.id.dateText).text.toString())
    }

    @Test
    fun demandShowsNoJoinButtonToWhoCannotJoin() {
        signIn("13800000001")
        val demand = Robolectric.buildActivity(UserDemandDetailsActivity::class.java,
            Intent().also { UserDemandDetailsActivity.init(it, "5001") }).setup().get()
        waitFor { demand.findViewById<TextCard>(R.id.activityTopicCard).content == "2027春季消费电子展" }
        // Even after the demand has loaded, the buyer account gets no join button.
        assertEquals(View.GONE, demand.findViewById<TextView>(R.id.participantText).visibility)
    }
}
