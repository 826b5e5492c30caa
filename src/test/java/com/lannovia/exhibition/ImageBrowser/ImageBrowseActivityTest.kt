/*
 * Drives the picture browser from a drawing's banner. Tapping a banner page must start the
 * browser, the browser's counter must follow the pager, and tapping a page must close it.
 */
package com.lannovia.exhibition.ImageBrowser

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.drawing.DrawingDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ImageBrowseActivityTest : AppTest() {

    @Test
    fun bannerPictureOpensBrowserThatSwipesAndClosesOnTap() {
        val details = Robolectric.buildActivity(DrawingDetailsActivity::class.java,
                Intent().also { DrawingDetailsActivity.initDrawData(it, "3001", false) }).setup().get()
        val banner = details.findViewById<ViewPager>(R.id.drawingBanner)
        // The details load asynchronously, so the test waits until the banner has pages and
        // attached children to click.
        waitFor { (banner.adapter?.count ?: 0) > 0 && banner.childCount > 0 }
        banner.getChildAt(0).performClick()
        val intent = shadowOf(details).nextStartedActivity
        assertEquals(ImageBrowseActivity::class.java.name, intent.component!!.className)

        val browser = Robolectric.buildActivity(ImageBrowseActivity::class.java, intent).setup().get()
        val pager = browser.findViewById<ViewPager>(R.id.imagePager)
        val index = browser.findViewById<TextView>(R.id.imageIndexText)
        assertEquals(2, pager.adapter!!.count)
        assertEquals("${pager.currentItem + 1}/2", index.text)
        // 1 - currentItem flips between the two pages, 0 to 1 or 1 to 0, and the counter text must
        // track it.
        pager.currentItem = 1 - pager.currentItem
        assertEquals("${pager.currentItem + 1}/2", index.text)
        // An explicit measure and layout attach the pager's page views, so one of them can be
        // clicked.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        pager.getChildAt(0).performClick()
        assertTrue(browser.isFinishing)
    }
}
