package com.lannovia.exhibition.navigation

import android.support.v7.widget.RecyclerView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class NavigationActivityTest : AppTest() {

    @Test
    fun startShowsThreeTabsAndHomeContentFromServer() {
        val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        assertEquals(3, activity.ui.navigationTab.tabCount)
        val packages = activity.findViewById<RecyclerView>(R.id.packageRecycler)
        waitFor { packages.adapter!!.itemCount > 0 }
        assertTrue(activity.findViewById<android.support.v4.view.ViewPager>(R.id.bannerPager).adapter!!.count > 0)
    }
}
