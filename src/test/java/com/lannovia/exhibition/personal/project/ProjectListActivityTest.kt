/*
 * Tests the project list in its two identities. By default it lists demands the signed-in supplier
 * has joined. With PARTICIPANT passed as the "identity" extra, it lists demands the signed-in user
 * has published. The supplier test joins demand 5001 through ProjectService and opens it from the
 * list. It then leaves it in ProjectsDetailsActivity and hands the result back, so the list drops
 * the row.
 */
package com.lannovia.exhibition.personal.project

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ProjectListActivityTest : AppTest() {

    /**
     * A getter, so each use fetches the service from ServiceFactory after the current sign-in.
     */
    private val projects get() = ServiceFactory.get(ProjectService::class.java)

    @Before
    fun reset() = server.reset()

    /**
     * Waits briefly so the list fragment is attached. single() then fails unless the activity
     * holds exactly one fragment.
     */
    private fun list(activity: ProjectListActivity): SimpleListFragment<*, *> {
        settle(100)
        return activity.supportFragmentManager.fragments.single() as SimpleListFragment<*, *>
    }

    @Test
    fun supplierSeesJoinedDemandOpensAndLeavesIt() {
        signIn("13900000004")
        // Joining through the service directly gives the list exactly one demand to load.
        projects.participateProject(ProjectOperationRequest("5001")).toBlocking().first()
        val activity = Robolectric.buildActivity(ProjectListActivity::class.java).setup().get()
        val joined = list(activity)
        waitFor { joined.dataList.size == 1 }
        val row = rowsOf(joined.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).recyclerView)[0]
        assertEquals("12-01", row.findViewById<TextView>(R.id.dateText).text.toString())
        assertEquals("参与成功", row.findViewById<TextView>(R.id.statusText).text.toString())
        row.findViewById<android.view.View>(R.id.contentView).performClick()

        val opened = shadowOf(activity).nextStartedActivity
        val details = Robolectric.buildActivity(ProjectsDetailsActivity::class.java, opened).setup().get()
        // Waits for the loaded topic, so the delete below acts on details that have arrived.
        waitFor { details.findViewById<TextCard>(R.id.activityTopicCard).content == "2027春季消费电子展" }
        assertEquals("工厂", details.findViewById<TextCard>(R.id.supplierTypeCard).content)
        details.findViewById<TextView>(R.id.deleteText).performClick()
        // The delete text only opens confirmDeleteSheet; its confirm button sends the leave
        // request.
        details.confirmDeleteSheet.findViewById<TextView>(R.id.confirmText).performClick()
        waitFor { details.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        // The server no longer lists the demand as joined.
        assertEquals(0, projects.getParticipantProjectList(GetProjectListRequest()).toBlocking().first().data.size)
        // Once RESULT_OK is handed back, the joined list is already empty when checked, with no
        // wait in between.
        shadowOf(activity).receiveResult(opened, shadowOf(details).resultCode, null)
        assertEquals(0, joined.dataList.size)
    }

    @Test
    fun participantSeesPublishedDemand() {
        signIn("13800000002")
        val activity = Robolectric.buildActivity(ProjectListActivity::class.java,
            Intent().putExtra("identity", ProjectListActivity.PARTICIPANT)).setup().get()
        val published = list(activity)
        waitFor { published.dataList.size == 1 }
        val row = rowsOf(published.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).recyclerView)[0]
        assertEquals("发布成功", row.findViewById<TextView>(R.id.statusText).text.toString())
    }
}
