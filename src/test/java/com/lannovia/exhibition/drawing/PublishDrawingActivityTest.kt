/*
 * Covers publishing a drawing from the drawing trade screen. A designer fills the form, uploads
 * two pictures and submits, and the new drawing is then read back through the app's own services.
 * A submit without pictures only shows a toast and publishes nothing.
 */
package com.lannovia.exhibition.drawing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.dialog.PublishSuccessDialog
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.input.MessageActivity
import com.lannovia.exhibition.personal.drawing.DrawingTradeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PublishDrawingActivityTest : AppTest() {

    /** Opens the form from the drawing trade screen, with the choices that screen loaded. */
    private fun openForm(): PublishDrawingActivity {
        val trade = Robolectric.buildActivity(DrawingTradeActivity::class.java).setup().get()
        // The form gets its space and orientation choices from the trade screen, so the test waits
        // until both lists hold their four entries.
        waitFor { trade.spaceFilterList.size == 4 && trade.orientationFilterList.size == 4 }
        trade.findViewById<View>(R.id.menuFrame).performClick()
        val intent = shadowOf(trade).nextStartedActivity
        assertEquals(PublishDrawingActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PublishDrawingActivity::class.java, intent).setup().get()
    }

    private fun pick(activity: PublishDrawingActivity, card: Int) {
        activity.findViewById<View>(card).performClick()
        // Tapping finish accepts whatever the picker dialog shows first; for the space card, that
        // is the value asserted below.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finish).performClick()
    }

    @Test
    fun designerPublishesDrawingWithUploadedPictures() {
        signIn("13900000007")
        val activity = openForm()
        activity.findViewById<TextCard>(R.id.exhibitionNameCard).setContent("原木风格展台")
        activity.findViewById<TextCard>(R.id.priceCard).setContent("880")
        pick(activity, R.id.fitSpaceCard)
        pick(activity, R.id.orientationCard)
        assertEquals("9-18㎡", activity.findViewById<TextCard>(R.id.fitSpaceCard).getContent())
        activity.findViewById<View>(R.id.drawingDescriptionCard).performClick()
        // Delivers the description editor's result as if the user had typed and confirmed it.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK,
                Intent().also { MessageActivity.setContent(it, "木纹与暖光") })
        // updateImage receives the file paths the picker would deliver.
        activity.updateImage(PublishDrawingActivity.DRAWING_KEY, arrayListOf(pictureFile(), pictureFile()))
        activity.findViewById<CheckBox>(R.id.disclaimerCheck).isChecked = true
        activity.findViewById<View>(R.id.submitText).performClick()
        waitFor { ShadowDialog.getLatestDialog() is PublishSuccessDialog }

        val mine = ServiceFactory.get(DrawingService::class.java).getPublishedDrawingList(
                GetPublishedDrawingListRequest().apply { num = "1"; pagesize = "10" }).toBlocking().first().data!!
        // The test expects the new drawing to come first in the signed-in designer's list.
        val drawing = mine.first()
        assertEquals("原木风格展台", drawing.zname)
        assertEquals("9-18㎡", drawing.spacename)
        assertEquals("一面开", drawing.pathname)
        // The cover path must name a file the server actually received.
        assertNotNull(server.uploadedFile(drawing.zpic!!))
        val details = ServiceFactory.get(DrawingService::class.java).getDrawingDetails(GetDrawingDetailsRequest(drawing.zid!!))
                .toBlocking().first().data!!
        assertEquals(2, details.pic!!.size)
        assertEquals("木纹与暖光", details.zpiccontent)
        // The designer's avatar comes back as a full URL on the test server.
        assertEquals(server.baseUrl + "img/designer1.png", details.zuserheader)
    }

    @Test
    fun submitWithoutDrawingsAsksForThemAndSendsNothing() {
        // A separate account keeps this test's published list apart from the first test's.
        signIn("13900000017")
        val activity = openForm()
        activity.findViewById<TextCard>(R.id.exhibitionNameCard).setContent("未上传图纸")
        activity.findViewById<TextCard>(R.id.priceCard).setContent("100")
        pick(activity, R.id.fitSpaceCard)
        pick(activity, R.id.orientationCard)
        // The description is typed straight into the edit text, skipping the editor screen.
        activity.findViewById<android.widget.TextView>(R.id.edit_text).text = "说明"
        activity.findViewById<View>(R.id.submitText).performClick()
        // The missing-pictures toast appears synchronously on the click.
        assertEquals(activity.getString(R.string.hint_upload_drawing_paper), ShadowToast.getTextOfLatestToast())
        // settle waits a fixed time, since a request that should never be sent gives nothing to
        // wait for.
        settle()
        val mine = ServiceFactory.get(DrawingService::class.java).getPublishedDrawingList(
                GetPublishedDrawingListRequest().apply { num = "1"; pagesize = "10" }).toBlocking().first().data!!
        assertTrue(mine.none { it.zname == "未上传图纸" })
    }
}
