/*
 * Checks that both terms screens load their pages from the test server. The drawing-sale terms
 * open from the publish form through WebActivity, and the service terms open in ActivityHtml with
 * a title extra.
 */
package com.lannovia.exhibition.html

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.WebActivity
import com.lannovia.exhibition.drawing.PublishDrawingActivity
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ActivityHtmlTest : AppTest() {

    @Test
    fun protocolPagesLoadFromTheServer() {
        signIn("13900000007")
        // Built without an intent, since the protocol link needs none.
        val publish = Robolectric.buildActivity(PublishDrawingActivity::class.java).setup().get()
        publish.findViewById<View>(R.id.protocolText).performClick()
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(publish).nextStartedActivity).setup().get()
        assertEquals("用户出售图纸注意事项", web.findViewById<TextView>(R.id.titleText).text)
        // Robolectric's WebView records the loaded URL without rendering it, so the page text is
        // fetched separately with URL.readText.
        val drawingTerms = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals(server.baseUrl + "file/show-yx?type=5", drawingTerms)
        assertTrue(URL(drawingTerms).readText().contains("图纸发布协议"))

        // Only the title extra is passed, and the screen builds the URL itself.
        val html = Robolectric.buildActivity(ActivityHtml::class.java, Intent().putExtra("title", "服务协议")).setup().get()
        assertEquals("服务协议", html.findViewById<TextView>(R.id.tv_title).text)
        val serviceTerms = shadowOf(html.findViewById<WebView>(R.id.wv)).lastLoadedUrl
        assertEquals(server.baseUrl + "file/show-yx?type=8", serviceTerms)
        assertTrue(URL(serviceTerms).readText().contains("<title>服务协议</title>"))
    }
}
