/*
 * Robolectric tests sign in as a supplier account, publish a share through PublishShareActivity,
 * then read it back from the mock server through ShareService to check what was stored and what
 * was handed to ShareSDK. A share needs a title card, a thumbnail set through updateImage, and a
 * rich text body that can hold pictures at the cursor. The menu button opens the platform sheet,
 * and picking a platform publishes, sends and finishes the activity. waitFor covers the
 * asynchronous upload and publish before anything is asserted.
 */
package com.lannovia.exhibition.share

import android.view.View
import android.widget.EditText
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.form.TextCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PublishShareActivityTest : AppTest() {

    @Test
    fun sharePublishedWithPicturesAndSentToWeChat() {
        signIn("13900000005")
        val activity = Robolectric.buildActivity(PublishShareActivity::class.java).setup().get()
        activity.findViewById<TextCard>(R.id.shareTitleCard).setContent("租赁展具实拍")
        // updateImage is called directly with a picture file, with no image picker involved; the
        // first argument picks the slot that receives it.
        activity.updateImage("thumbnail", arrayListOf(pictureFile()))
        activity.findViewById<EditText>(R.id.richEdit).setText("桌椅<全新>")
        // The typed text is six characters long, so selection 6 puts the cursor at its end and the
        // rich picture goes after the text.
        activity.findViewById<EditText>(R.id.richEdit).setSelection(6)
        activity.updateImage("richImage", arrayListOf(pictureFile()))
        activity.findViewById<View>(R.id.menuFrame).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareToWechatImage).performClick()
        // The activity finishes only after the publish and the send, so finishing is the signal
        // that the server now holds the share.
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast())

        // Page 1 of size 10 is fetched and first() is taken as the share just published.
        val share = ServiceFactory.get(ShareService::class.java).getShareList(GetShareListRequest().apply { num = "1"; pagesize = "10" })
                .toBlocking().first().data!!.msg!!.first()
        assertEquals("租赁展具实拍", share.ztitle)
        assertEquals("钱经理", share.Zuser)
        // uploadedFile confirms that the thumbnail URL points at a file the mock server actually
        // received.
        assertNotNull(server.uploadedFile(share.zpic!!))
        val sent = ShareSDK.getPlatform(Wechat.NAME).lastShareParams
        assertEquals(share.shareurl, sent.url)
        assertEquals(share.zpic, sent.imageUrl)
        val content = ServiceFactory.get(ShareService::class.java).getShareDetails(GetShareDetailRequest(share.zid!!))
                .toBlocking().first().data!!.zcontent!!
        // The body is stored as HTML: the typed angle brackets are escaped to &lt; and &gt; inside
        // a paragraph, and the picture follows as an img tag under the server's upload path. The
        // first argument prints the content if the check fails.
        assertTrue(content, content.startsWith("<p>桌椅&lt;全新&gt;</p><img src=\"" + server.baseUrl + "upload/"))
    }

    @Test
    fun typedBracketDeletedAgainKeepsThePicture() {
        signIn("13900000005")
        val activity = Robolectric.buildActivity(PublishShareActivity::class.java).setup().get()
        val edit = activity.findViewById<EditText>(R.id.richEdit)
        activity.updateImage("richImage", arrayListOf(pictureFile()))
        // The picture is inserted into the empty field, and two brackets are then typed in front
        // of it and deleted one at a time; deleting text in front of a picture must not remove the
        // picture.
        edit.text.insert(0, "<<")
        edit.text.delete(0, 1)
        edit.text.delete(0, 1)
        activity.findViewById<TextCard>(R.id.shareTitleCard).setContent("展台实拍")
        activity.updateImage("thumbnail", arrayListOf(pictureFile()))
        activity.findViewById<View>(R.id.menuFrame).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareToWechatImage).performClick()
        waitFor { activity.isFinishing }
        val share = ServiceFactory.get(ShareService::class.java).getShareList(GetShareListRequest().apply { num = "1"; pagesize = "10" })
                .toBlocking().first().data!!.msg!!.first()
        val content = ServiceFactory.get(ShareService::class.java).getShareDetails(GetShareDetailRequest(share.zid!!))
                .toBlocking().first().data!!.zcontent!!
        // The picture's img tag must still be in the stored HTML after those deletions.
        assertTrue(content, content.contains("<img src=\"" + server.baseUrl + "upload/"))
    }

    @Test
    fun shareNeedsAThumbnailBeforeThePlatformSheet() {
        signIn("13900000005")
        val activity = Robolectric.buildActivity(PublishShareActivity::class.java).setup().get()
        activity.findViewById<TextCard>(R.id.shareTitleCard).setContent("没有缩略图")
        activity.findViewById<View>(R.id.menuFrame).performClick()
        // Without a thumbnail the menu shows a toast instead of the sheet. The dialog check
        // accepts either no dialog at all or an earlier one that is no longer showing.
        assertEquals(activity.getString(R.string.hint_share_thumbnail_is_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)
    }
}
