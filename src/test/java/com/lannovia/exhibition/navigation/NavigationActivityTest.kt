/*
 * Exercises the launcher's three tabs: home lists fed by the server, the city chosen in
 * SelectCityActivity, paging and category filtering of the factory list, the messages tab and the
 * me tab. start builds NavigationActivity with an optional user in its intent, and the server is
 * reset before each test so data seeded by one test does not reach the next. Lists load
 * asynchronously, so tests wait on adapter item counts before touching rows, which rowsOf returns
 * as laid out on screen. factoryOffering41 grows the data through the app's own services, blocking
 * on their RxJava results.
 */
package com.lannovia.exhibition.navigation

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.home.SelectCityActivity
import com.lannovia.exhibition.login.GetVerifyCodeRequest
import com.lannovia.exhibition.login.LoginActivityTest
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.RegisterRequest
import com.lannovia.exhibition.login.NewUserActivity
import com.lannovia.exhibition.message.DemandDetailsActivity
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.personal.FunctionalAdapter
import com.lannovia.exhibition.personal.certification.CertificateRequest
import com.lannovia.exhibition.personal.certification.CertificationService
import com.lannovia.exhibition.personal.home.SetSupplierHomePageActivity
import com.lannovia.exhibition.personal.setting.SettingsActivity
import com.lannovia.exhibition.search.SearchActivity
import com.lannovia.exhibition.share.ShareListActivity
import io.rong.imkit.RongIM
import io.rong.imkit.activity.ConversationListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NavigationActivityTest : AppTest() {

    @Before
    fun resetServer() = server.reset()

    private fun start(user: User? = null): NavigationActivity {
        val intent = Intent()
        // Without a user the intent carries no user info, and the launcher opens signed out.
        user?.let { NavigationActivity.putUserInfo(it, intent) }
        return Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
    }

    @Test
    fun startShowsThreeTabsAndHomeContentFromServer() {
        val activity = start()
        assertEquals(3, activity.ui.navigationTab.tabCount)
        val packages = activity.findViewById<RecyclerView>(R.id.packageRecycler)
        waitFor { packages.adapter!!.itemCount > 0 }
        assertTrue(activity.findViewById<ViewPager>(R.id.bannerPager).adapter!!.count > 0)
    }

    @Test
    fun homeEntriesOpenTheirScreensAndPublishingAsksForLogin() {
        val activity = start()
        val suppliers = activity.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)
        // Clicks wait until the supplier list has loaded, so they act on a settled screen.
        waitFor { suppliers.adapter.itemCount > 0 }
        val expected = mapOf(R.id.searchText to SearchActivity::class.java, R.id.shareText to ShareListActivity::class.java,
                R.id.cityText to SelectCityActivity::class.java, R.id.publishText to NewUserActivity::class.java)
        for ((id, screen) in expected) {
            activity.findViewById<View>(id).performClick()
            // With nobody signed in, publishing leads to NewUserActivity instead of a publish
            // screen.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    /** Taps the row of [list] that shows [text], as laid out on screen. */
    private fun tapRow(list: RecyclerView, text: String) = rowsOf(list).first { (it as TextView).text == text }.performClick()

    @Test
    fun cityChosenInSelectCityFeedsTheHomeLists() {
        val select = Robolectric.buildActivity(SelectCityActivity::class.java).setup().get()
        val provinces = select.findViewById<RecyclerView>(R.id.provinceRecycler)
        // Province rows can only be tapped once the list has loaded from the server.
        waitFor { provinces.adapter!!.itemCount > 0 }
        tapRow(provinces, "上海")
        val cities = select.findViewById<RecyclerView>(R.id.cityRecycler)
        waitFor { cities.adapter!!.itemCount > 0 }
        // Tapping the city sets the select screen's result intent, which is later handed to the
        // launcher as the answer to its own request.
        tapRow(cities, "上海市")

        val activity = start()
        val factories = activity.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)
        // Before the city result arrives the list holds two factories.
        waitFor { factories.adapter.itemCount == 2 }
        activity.findViewById<View>(R.id.cityText).performClick()
        // The city text starts the select screen for a result; receiveResult replays select's
        // result intent with RESULT_OK against that request.
        val forResult = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(select).resultIntent)
        assertEquals("上海市", activity.findViewById<TextView>(R.id.cityText).text.toString())
        // The list reloads for the chosen city and shrinks to one entry.
        waitFor { factories.adapter.itemCount == 1 }
    }

    /** Registers [phone] and certifies it as a factory offering 特装搭建, through the app's own services. */
    private fun factoryOffering41(phone: String) {
        // toBlocking().first() makes each call finish before the next needs its output: the code
        // must be recorded before register reads it, and register's userappkey is the uid the
        // certificate is sent with.
        val login = ServiceFactory.get(LoginService::class.java)
        login.getVerifyCode(GetVerifyCodeRequest(phone, "0")).toBlocking().first()
        val token = login.register(RegisterRequest(phone, "abc123", "abc123", server.lastCode(phone, "0")!!)).toBlocking().first().data.userappkey
        ServiceFactory.get(CertificationService::class.java).certificate(CertificateRequest().apply {
            uid = token; type = "2"; twotype = "4"; threetype = "41"; contactname = "周工"; contactphone = phone; companyname = "工厂$phone"
        }).toBlocking().first()
    }

    @Test
    fun anotherCategoryListsFromItsFirstPage() {
        (10..18).forEach { factoryOffering41("137000000$it") }
        val activity = start()
        val factories = activity.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)
        // The first page holds ten rows; an eleventh appears only once the next page loads.
        waitFor { factories.adapter.itemCount == 10 }
        // An exact 1080 by 400 pixel measure and layout gives the recycler a real size, since an
        // unlaid view cannot scroll; scrolling by 100000 pixels reaches the end and triggers the
        // next page.
        factories.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        factories.recyclerView.layout(0, 0, 1080, 400)
        factories.recyclerView.scrollBy(0, 100_000)
        waitFor { factories.adapter.itemCount == 11 }
        // only 沪上展览工厂 offers 标摊搭建
        rowsOf(activity.findViewById(R.id.categoryRecycler)).map { it.findViewById<TextView>(R.id.categoryNameText) }
                .first { it.text == "标摊搭建" }.performClick()
        // Another category reloads from its own first page, so the count drops to the single
        // factory offering it.
        waitFor { factories.adapter.itemCount == 1 }
    }

    @Test
    fun messagesTabListsMessagesAndParticipateOpensTheDemand() {
        val launcher = Robolectric.buildActivity(NavigationActivity::class.java, Intent()).setup()
        val activity = launcher.get()
        // signed in from the running launcher: the sign-in chain's intent arrives through onNewIntent
        val user = LoginActivityTest.signIn("13900000004")
        launcher.newIntent(Intent().also { NavigationActivity.putUserInfo(user, it) })
        // The sign-in delivered through onNewIntent connects RongIM as "rong-" plus the user id.
        assertEquals("rong-" + user.id, RongIM.getCurrentUserId())
        // Page 1 of the fragment pager is the messages tab; its system-message list is reached
        // through the child fragment manager.
        activity.ui.fragmentViewPager.currentItem = 1
        val list = activity.fragments[1].childFragmentManager.findFragmentById(R.id.systemMessageFragment)
                .view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)
        // At least two messages are needed so that one of them can show a visible participate
        // view.
        waitFor { list.adapter.itemCount >= 2 }
        val participate = rowsOf(list.recyclerView).map { it.findViewById<View>(R.id.participantText) }
                .first { it.visibility == View.VISIBLE }
        participate.performClick()
        assertEquals(DemandDetailsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Participation is recorded on the server after the click; the wait ends when a message
        // for this phone has ztype and zstatus both "1".
        waitFor { server.messagesOf("13900000004").any { it["ztype"] == "1" && it["zstatus"] == "1" } }

        activity.findViewById<View>(R.id.chatText).performClick()
        assertEquals(ConversationListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun meTabShowsTheSupplierFunctionsAndOpensSettings() {
        // The user returned by signIn goes into start's intent, so the me tab opens as that
        // account.
        val user = signIn("13900000004")
        val activity = start(user)
        activity.ui.fragmentViewPager.currentItem = 2
        val functions = activity.findViewById<RecyclerView>(R.id.functionRecycler).adapter as FunctionalAdapter
        // This signed-in account is a supplier, for which the function list holds six entries.
        assertEquals(6, functions.itemCount)
        assertEquals(user.nickname, activity.findViewById<TextView>(R.id.nicknameText).text.toString())
        activity.findViewById<View>(R.id.headerLinear).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.homePageText).performClick()
        assertEquals(SetSupplierHomePageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
