/*
 * Tests moving the signed-in account to a new phone number. open signs in, builds
 * BindPhoneActivity and enters the new number. One test requests a code, reads it from the
 * server's record of codes sent to that number with type "3", and confirms. The other confirms
 * with a wrong code and checks that nothing changed.
 */
package com.lannovia.exhibition.personal.setting

import android.view.View
import android.widget.EditText
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.model.database.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BindPhoneActivityTest : AppTest() {

    private val newPhone = "13712345678"

    @Before
    fun fresh() = server.reset()

    private fun open(): BindPhoneActivity {
        signIn("13800000001")
        val screen = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        screen.findViewById<TextCard>(R.id.phoneNumberCard).setContent(newPhone)
        return screen
    }

    @Test
    fun codeSentToTheNewNumberBindsIt() {
        val screen = open()
        screen.findViewById<View>(R.id.getVerifyCodeText).performClick()
        // The code request is asynchronous, so lastCode stays null until the server has issued a
        // code for the new number.
        waitFor { server.lastCode(newPhone, "3") != null }
        screen.findViewById<EditText>(R.id.verifyCodeEdit).setText(server.lastCode(newPhone, "3"))
        screen.findViewById<View>(R.id.confirmBindText).performClick()
        waitFor { screen.isFinishing }

        // The record now found under the new number keeps id 1001, so the existing account moved
        // instead of a new one being made.
        assertEquals("1001", server.user(newPhone)!!["id"])
        assertEquals(newPhone, UserModel.getCurrentUser()!!.phone)
        assertEquals(newPhone, BindPhoneActivity.getPhone(shadowOf(screen).resultIntent))
    }

    @Test
    fun wrongCodeShowsTheServerMessageAndKeepsThePhone() {
        val screen = open()
        screen.findViewById<EditText>(R.id.verifyCodeEdit).setText("000000")
        screen.findViewById<View>(R.id.confirmBindText).performClick()
        // The toast shows the server's own error message, not a local hint.
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
        // After a failed bind, no user exists under the new number, and the stored current user
        // keeps the old phone.
        assertNull(server.user(newPhone))
        assertEquals("13800000001", UserModel.getCurrentUser()!!.phone)
    }
}
