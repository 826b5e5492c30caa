/*
 * Tests the favourites screen. A TabSelectButton chooses the kind of favourite, and for suppliers
 * a FilterSelector picks among nested list fragments. Setup follows one supplier and one package
 * through FavoriteService, blocking on each call, so each of those lists starts with one row.
 * Tests open a list, check or tap its row, unfollow it with the delete button and confirm through
 * the service that the follow list is empty. Two more tests check that a recreated screen shows
 * one list at both fragment levels, and that a tap outside every tab keeps the current selection.
 */
package com.lannovia.exhibition.personal.favorite

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.component.TabSelectButton
import com.lannovia.exhibition.component.filter.FilterSelector
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.packagex.PackageDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MyFavoriteActivityTest : AppTest() {

    @Before
    fun followSome() {
        server.reset()
        signIn("13800000001")
        val favorites = ServiceFactory.get(FavoriteService::class.java)
        // The supplier follow has type "4" and the package follow type "1"; the follow-list
        // queries below use the same types.
        favorites.follow(FollowRequest("1003", "4", "41")).toBlocking().first()
        favorites.follow(FollowRequest("2001", "1", null)).toBlocking().first()
    }

    private fun list(fragment: SimpleListFragment<*, *>) = fragment.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).recyclerView

    private fun tap(tab: TabSelectButton, position: Int) {
        // Aims at the centre of a tab, taking the button as three equal parts; for position 1 and
        // a width of 300 this gives 300 * 1.5 / 3 = 150.
        val x = tab.width * (position + 0.5f) / 3
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down and an up at the same point, both stamped with the current time, make one
            // tap.
            tab.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, x, 10f, 0))
        }
    }

    @Test
    fun factoryFavouriteIsListedAndUnfollowed() {
        val activity = Robolectric.buildActivity(MyFavoriteActivity::class.java).setup().get()
        settle(100)
        (activity.findViewById<FilterSelector>(R.id.supplierFilter) as ViewGroup).getChildAt(0).performClick()
        settle(100)
        // The supplier lists live in the child fragment manager of the activity's only fragment,
        // tagged by type; "4" is the factory list.
        val factories = activity.supportFragmentManager.fragments.single().childFragmentManager.findFragmentByTag("4") as FavoriteSupplierListFragment
        waitFor { factories.dataList.size == 1 }
        val row = rowsOf(list(factories))[0]
        assertEquals("沪上展览工厂", row.findViewById<TextView>(R.id.supplierNameText).text.toString())
        row.findViewById<TextView>(R.id.deleteText).performClick()
        waitFor { factories.dataList.isEmpty() }
        // followCount asks the server, so this proves that the unfollow reached it and did not
        // only change the list.
        assertEquals("0", followCount())
    }

    private fun followCount() = ServiceFactory.get(FavoriteService::class.java)
        .getFollowList(GetFollowRequest().apply { type = "4" }).toBlocking().first().data.size.toString()

    @Test
    fun packageFavouriteOpensThePackageAndIsUnfollowed() {
        val activity = Robolectric.buildActivity(MyFavoriteActivity::class.java).setup().get()
        // Position 1 of the tab button shows the package list.
        tap(activity.findViewById(R.id.selectTab), 1)
        settle(100)
        val packages = activity.supportFragmentManager.fragments.filterIsInstance<FavoritePackageListFragment>().single()
        waitFor { packages.dataList.size == 1 }
        val row = rowsOf(list(packages))[0]
        row.findViewById<android.view.View>(R.id.contentLayout).performClick()
        // Tapping the row body opens the package details with the followed package id.
        assertEquals("2001", PackageDetailsActivity.getPackageID(shadowOf(activity).nextStartedActivity))
        row.findViewById<TextView>(R.id.deleteText).performClick()
        waitFor { packages.dataList.isEmpty() }
        val left = ServiceFactory.get(FavoriteService::class.java)
            .getFollowList(GetFollowRequest().apply { type = "1" }).toBlocking().first().data
        assertEquals(0, left.size)
    }

    @Test
    fun turnedScreenShowsOneListOnly() {
        val controller = Robolectric.buildActivity(MyFavoriteActivity::class.java).setup()
        settle(100)
        (controller.get().findViewById<FilterSelector>(R.id.supplierFilter) as ViewGroup).getChildAt(4).performClick()
        settle(100)
        controller.recreate()
        settle(100)
        val shown = controller.get().supportFragmentManager.fragments.filterIsInstance<BaseFragment>().filter { !it.isHidden }
        assertEquals(1, shown.size)
        // After the restore, the outer level and its child lists must each show exactly one
        // fragment.
        assertEquals(1, shown.single().childFragmentManager.fragments.filterIsInstance<BaseFragment>().count { !it.isHidden })
    }

    @Test
    fun tapOffEveryTabKeepsTheCurrentList() {
        val activity = Robolectric.buildActivity(MyFavoriteActivity::class.java).setup().get()
        val tab = activity.findViewById<TabSelectButton>(R.id.selectTab)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A tap at x 0, at the very edge, must leave the selection at position 0.
            tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 10f, 0))
        }
        assertEquals(0, tab.selectPosition)
    }
}
