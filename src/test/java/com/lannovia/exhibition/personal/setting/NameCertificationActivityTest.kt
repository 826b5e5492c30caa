/*
 * Tests real-name certification, both when started from Settings and when opened alone. fill
 * enters a name and the ID number twice, then presses confirm. The screen checks the number
 * locally before sending, so a bad number leaves the server's idcode as it was after reset and
 * keeps the screen open. The Settings test follows the round trip: the result goes back to
 * Settings, which then shows the certified state and opens the message screen with the name and
 * number.
 */
package com.lannovia.exhibition.personal.setting

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.model.database.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class NameCertificationActivityTest : AppTest() {

    private val phone = "13800000002"

    @Before
    fun fresh() = server.reset()

    /**
     * fill always puts the same number in both fields, so these tests exercise the number check
     * and never a mismatch between the fields.
     */
    private fun fill(screen: NameCertificationActivity, number: String) {
        screen.findViewById<TextCard>(R.id.realNameCard).setContent("李展")
        screen.findViewById<TextCard>(R.id.idCardNumberCard).setContent(number)
        screen.findViewById<TextCard>(R.id.confirmIdCardNumberCard).setContent(number)
        screen.findViewById<View>(R.id.confirmButton).performClick()
    }

    @Test
    fun certifyingFromSettingsStoresTheRealName() {
        signIn(phone)
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
        SettingsActivity.setUserInfo(intent, UserModel.getCurrentUser()!!)
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
        val settings = controller.get()
        // Waits for Settings to load the uncertified label. Clicking before that could open the
        // wrong screen for the user's state.
        waitFor { settings.findViewById<TextView>(R.id.identityContentText).text == "去认证" }
        settings.findViewById<View>(R.id.identityMessageCard).performClick()
        val started = shadowOf(settings).nextStartedActivity
        val screen = Robolectric.buildActivity(NameCertificationActivity::class.java, started).setup().get()
        fill(screen, "11010519491231002X")
        waitFor { screen.isFinishing }

        val user = server.user(phone)!!
        // A successful certification stores the name and number on the server and sets identity to
        // "1".
        assertEquals(listOf("李展", "11010519491231002X", "1"), listOf(user["realname"], user["idcode"], user["identity"]))
        assertEquals("李展", UserModel.getCurrentUser()!!.realName)
        assertEquals("1", UserModel.getCurrentUser()!!.isRealNameCertification)
        assertEquals("李展", NameCertificationActivity.getCertificatedName(shadowOf(screen).resultIntent))

        // back on Settings, 已认证 opens the certification message with the name and the number
        shadowOf(settings).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        controller.pause().resume()
        waitFor { settings.findViewById<TextView>(R.id.identityContentText).text == "已认证" }
        // Once certified, the same card opens NameCertificationMessageActivity carrying the name
        // and number, instead of the certification form.
        settings.findViewById<View>(R.id.identityMessageCard).performClick()
        val message = shadowOf(settings).nextStartedActivity
        assertEquals(listOf("李展", "11010519491231002X"),
            listOf(NameCertificationMessageActivity.getName(message), NameCertificationMessageActivity.getCard(message)))
    }

    @Test
    fun invalidNumberIsRejectedWithTheInvalidHint() {
        signIn(phone)
        val screen = Robolectric.buildActivity(NameCertificationActivity::class.java).setup().get()
        fill(screen, "12345")
        // The invalid-number toast appears straight from the click, so it is checked before
        // settle.
        assertEquals(screen.getString(R.string.hint_id_card_number_is_invalid), ShadowToast.getTextOfLatestToast())
        // settle lets any pending work run before checking that the screen stayed open and nothing
        // was stored.
        settle()
        assertFalse(screen.isFinishing)
        assertEquals("", server.user(phone)!!["idcode"])
    }

    @Test
    fun numberWithAWrongCheckCodeIsRejected() {
        signIn(phone)
        val screen = Robolectric.buildActivity(NameCertificationActivity::class.java).setup().get()
        // region, birth date and length all right; the last character should be X
        fill(screen, "110105194912310021")
        // Only the outcome is checked here, not a toast: the screen stays open and the server
        // stores no number.
        settle()
        assertFalse(screen.isFinishing)
        assertEquals("", server.user(phone)!!["idcode"])
    }
}
