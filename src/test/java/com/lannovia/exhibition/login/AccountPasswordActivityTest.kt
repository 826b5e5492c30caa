/*
 * Runs the password reset end to end: request a code, read it back from the server, submit a new
 * password, then prove the new password signs in and the old one is refused. The server is reset
 * after the test so the changed password does not reach later tests.
 */
package com.lannovia.exhibition.login

import android.view.View
import android.widget.EditText
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountPasswordActivityTest : AppTest() {


    @After
    fun resetServer() = server.reset()

    @Test
    fun resetPasswordThenTheNewOneLogsInAndTheOldNoLonger() {
        val phone = "13800000001"
        val reset = Robolectric.buildActivity(AccountPasswordActivity::class.java).setup().get()
        reset.findViewById<EditText>(R.id.phoneEdit).setText(phone)
        reset.findViewById<View>(R.id.getVerifyCodeText).performClick()
        // The code can only be read once the server has recorded one for this phone under type
        // "1"; that same value is then typed into the form.
        waitFor { server.lastCode(phone, "1") != null }
        reset.findViewById<EditText>(R.id.verifyCodeEdit).setText(server.lastCode(phone, "1"))
        reset.findViewById<EditText>(R.id.passwordEdit).setText("abc123")
        reset.findViewById<EditText>(R.id.confirmPassEdit).setText("abc123")
        reset.findViewById<View>(R.id.commitButton).performClick()
        waitFor { reset.isFinishing }
        assertEquals(reset.getString(R.string.toast_change_success), ShadowToast.getTextOfLatestToast())

        // LoginActivityTest.signIn goes through the real login screen, so getting back a user with
        // this phone shows the new password works.
        assertEquals(phone, LoginActivityTest.signIn(phone, "abc123").phone)

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.accountEdit).setText(phone)
        login.findViewById<EditText>(R.id.passwordEdit).setText("123456")
        login.findViewById<View>(R.id.loginButton).performClick()
        // With the old password the screen must show the server's wrong-password toast and start
        // no activity.
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertNull(shadowOf(login).peekNextStartedActivity())
    }
}
