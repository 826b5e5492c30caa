/*
 * Tests registration: a code requested from the server for a fixed phone, the register form filled
 * with it, and the sign-in chain that then opens NavigationActivity. fill types code, password and
 * confirmation and clicks register in one step; registerUntilTheChainEnds adds the code request
 * before it and the wait after it. The server is reset after every test so the same phone can
 * register again in the next one.
 */
package com.lannovia.exhibition.login

import android.view.View
import android.widget.EditText
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RegisterActivityTest : AppTest() {

    private val phone = "13700000008"
    /**
     * Built per test instance; each test registers through this one activity.
     */
    private val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

    private fun fill(code: String, password: String, confirm: String) {
        register.findViewById<EditText>(R.id.verifyCodeEdit).setText(code)
        register.findViewById<EditText>(R.id.passwordEdit).setText(password)
        register.findViewById<EditText>(R.id.confirmPassEdit).setText(confirm)
        register.findViewById<View>(R.id.registerButton).performClick()
    }


    @After
    fun resetServer() = server.reset()

    /** Asks for the code, registers with it and waits for the chain to open the launcher. */
    private fun registerUntilTheChainEnds() {
        register.findViewById<EditText>(R.id.phoneEdit).setText(phone)
        register.findViewById<View>(R.id.getVerifyCodeText).performClick()
        // Polls until the server holds a code for this phone under type "0"; that code is then
        // passed to fill.
        waitFor { server.lastCode(phone, "0") != null }
        fill(server.lastCode(phone, "0")!!, "abc123", "abc123")
        // Waiting with peek keeps the intent for the nextStartedActivity assertion.
        waitFor { shadowOf(register).peekNextStartedActivity() != null }

        assertEquals(NavigationActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)
    }

    @Test
    fun registerWithTheCodeThenSignInChain() {
        registerUntilTheChainEnds()
        // The server's record keeps the password under "pwd", so it must equal what was typed into
        // the form.
        assertEquals("abc123", server.user(phone)!!["pwd"])
        assertEquals(server.token(phone), StorageUtils.getCurrentToken())
        assertEquals(phone, UserModel.getCurrentUser()!!.phone)
    }

    @Test
    fun registerWithoutAPushIdYetStillSignsIn() {
        // the push client has no registration id yet, so the optional upload is refused
        register.getSharedPreferences("jpush_stand_in", 0).edit().putString("registration_id", "").commit()
        registerUntilTheChainEnds()
        assertEquals(server.token(phone), StorageUtils.getCurrentToken())
        assertEquals(phone, UserModel.getCurrentUser()!!.phone)
    }

    @Test
    fun differentConfirmationIsCaughtByTheScreen() {
        register.findViewById<EditText>(R.id.phoneEdit).setText(phone)
        // No code was ever requested and the confirmation differs by one character, so only the
        // screen's own check can stop this.
        fill("123456", "abc123", "abc124")
        assertEquals(register.getString(R.string.hint_password_is_not_match), ShadowToast.getTextOfLatestToast())
        // settle lets any pending request finish, so the absent server user proves nothing was
        // registered.
        settle()
        assertNull(server.user(phone))
    }
}
