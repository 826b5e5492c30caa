/*
 * Checks that a picture chosen on the avatar screen is uploaded and becomes the user's avatar in
 * every place it is kept. Those places are the server's user record, the result intent read
 * through getAvatar, the stored current user, and the bytes served at the avatar URL. The menu
 * click only opens a PictureSheet. The test then passes a local file to updateImage itself.
 */
package com.lannovia.exhibition.personal.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.dialog.PictureSheet
import com.lannovia.exhibition.model.database.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import java.net.URL
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AvatarActivityTest : AppTest() {

    @Before
    fun fresh() = server.reset()

    @Test
    fun pickedPictureIsUploadedAndBecomesTheAvatar() {
        signIn("13800000001")
        val intent = Intent(RuntimeEnvironment.getApplication(), AvatarActivity::class.java)
        AvatarActivity.setAvatar(intent, "")
        val avatar = Robolectric.buildActivity(AvatarActivity::class.java, intent).setup().get()
        avatar.findViewById<View>(R.id.menuFrame).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is PictureSheet)

        // the picker hands its local file on through updateImage
        avatar.updateImage(AvatarActivity.AVATAR_KEY, arrayListOf(pictureFile()))
        // The activity sets RESULT_OK only after the upload and profile update have both finished,
        // so every check below waits on this.
        waitFor { shadowOf(avatar).resultCode == Activity.RESULT_OK }

        val header = server.user("13800000001")!!["zheaderpic"].toString()
        assertTrue(header.startsWith("upload/"))
        assertNotNull(server.uploadedFile(header))
        val shown = AvatarActivity.getAvatar(shadowOf(avatar).resultIntent)!!
        // The URL returned ends with the server's upload path. Fetching it must return exactly the
        // bytes the server stored for that path.
        assertTrue(shown.endsWith(header))
        assertEquals(shown, UserModel.getCurrentUser()!!.avatarUrl)
        assertTrue(URL(shown).readBytes().contentEquals(server.uploadedFile(header)!!.readBytes()))
    }
}
