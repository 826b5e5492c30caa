/*
 * Exercises password and SMS-code login and what a successful sign-in leaves behind: a started
 * NavigationActivity carrying the user extra, the token and RongCloud token in StorageUtils, and
 * the user row reachable through UserModel. The companion signIn is the shared way for other test
 * classes to get a signed-in user through the real screen. Each test gets its own login activity
 * from the field initializer, drives it by view id and waits with waitFor for the server round
 * trip before checking results.
 */
package com.lannovia.exhibition.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    companion object {
        /**
         * Signs [phone] in as a user does: LoginActivity's password login and its whole chain
         * (token in StorageUtils, user in the SQLite User table). Returns the stored user.
         */
        fun signIn(phone: String, password: String = "123456"): User {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            activity.findViewById<EditText>(R.id.accountEdit).setText(phone)
            activity.findViewById<EditText>(R.id.passwordEdit).setText(password)
            activity.findViewById<View>(R.id.loginButton).performClick()
            // Ten-second deadline in milliseconds; without it a login that never stores a user
            // would loop forever instead of failing with the phone in the message.
            val end = System.currentTimeMillis() + 10_000
            while (UserModel.getCurrentUser() == null) {
                if (System.currentTimeMillis() > end) throw AssertionError("sign-in of $phone timed out")
                // Idling the main looper runs what the sign-in chain has posted to the main
                // thread, and the 20 ms sleep gives other work time; both repeat until UserModel
                // reports a current user.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            shadowOf(activity).nextStartedActivity // the NavigationActivity the chain starts
            return UserModel.getCurrentUser()!!
        }
    }

    /**
     * JUnit creates a new test instance per test method, so every test starts from a freshly
     * set-up login screen.
     */
    private val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun text(id: Int, value: String) = login.findViewById<EditText>(id).setText(value)

    /**
     * peek leaves the intent in place, so repeated calls within one test see the same intent.
     */
    private fun started(): Intent? = shadowOf(login).peekNextStartedActivity()

    @Test
    fun passwordLoginRunsTheSignInChain() {
        text(R.id.accountEdit, "13800000001")
        text(R.id.passwordEdit, "123456")
        login.findViewById<View>(R.id.loginButton).performClick()
        waitFor { started() != null }

        // The server's stored record for the account is the reference for the id, nickname and
        // push registration id that the chain must copy.
        val seeded = server.user("13800000001")!!
        assertEquals(NavigationActivity::class.java.name, started()!!.component!!.className)
        assertEquals("13800000001", started()!!.getParcelableExtra<User>("user")!!.phone)
        assertEquals(server.token("13800000001"), StorageUtils.getCurrentToken())
        assertEquals("rong-" + seeded["id"], StorageUtils.getRongCloudToken())
        // Equality with the client's registration id shows the chain uploaded it to the server.
        assertEquals(JPushInterface.getRegistrationID(login), seeded["regid"])
        val stored = UserModel.getUserByToken(server.token("13800000001")!!)!!
        assertEquals(seeded["id"], stored.id)
        assertEquals(seeded["Zuser"], stored.nickname)
    }

    @Test
    fun loginWithoutAPushIdYetStillRunsTheChain() {
        // the push client has no registration id yet, so the optional upload is refused
        login.getSharedPreferences("jpush_stand_in", 0).edit().putString("registration_id", "").commit()
        text(R.id.accountEdit, "13800000001")
        text(R.id.passwordEdit, "123456")
        login.findViewById<View>(R.id.loginButton).performClick()
        waitFor { started() != null }

        assertEquals(NavigationActivity::class.java.name, started()!!.component!!.className)
        assertEquals(server.token("13800000001"), StorageUtils.getCurrentToken())
        assertEquals("13800000001", UserModel.getUserByToken(server.token("13800000001")!!)!!.phone)
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStoresNothing() {
        text(R.id.accountEdit, "13800000001")
        text(R.id.passwordEdit, "654321")
        login.findViewById<View>(R.id.loginButton).performClick()
        // settle after the error toast lets any remaining work run, so the null checks below
        // cannot pass merely because it had not happened yet.
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        settle()
        assertNull(started())
        assertNull(StorageUtils.getCurrentToken())
        // No user row may exist under the token the server holds for this account.
        assertNull(UserModel.getUserByToken(server.token("13800000001")!!))
    }

    @Test
    fun emptyPasswordIsCaughtByTheScreen() {
        text(R.id.accountEdit, "13800000001")
        login.findViewById<View>(R.id.loginButton).performClick()
        // Checked right after the click without waiting: the empty password is rejected on the
        // screen itself.
        assertEquals(login.getString(R.string.hint_password_is_empty), ShadowToast.getTextOfLatestToast())
        settle()
        assertNull(started())
        assertNull(StorageUtils.getCurrentToken())
    }

    @Test
    fun smsCodeLoginWithTheCodeTheServerSent() {
        // The menu frame switches to the SMS-code form that the phoneEdit and verifyCodeEdit
        // fields below belong to; settle(100) lets the switch finish first.
        login.findViewById<View>(R.id.menuFrame).performClick()
        settle(100)
        text(R.id.phoneEdit, "13800000002")
        val getCode = login.findViewById<TextView>(R.id.getVerifyCodeText)
        getCode.performClick()
        waitFor { server.lastCode("13800000002", "6") != null }
        settle(100)
        // After sending, the button shows a countdown starting at 60s and is not clickable, so no
        // second request can be sent during it.
        assertEquals("60s", getCode.text.toString())
        assertEquals(false, getCode.isClickable)

        text(R.id.verifyCodeEdit, server.lastCode("13800000002", "6")!!)
        login.findViewById<View>(R.id.loginButton).performClick()
        waitFor { started() != null }
        assertEquals(NavigationActivity::class.java.name, started()!!.component!!.className)
        assertEquals(server.token("13800000002"), StorageUtils.getCurrentToken())
        assertEquals("13800000002", UserModel.getCurrentUser()!!.phone)
    }

    @Test
    fun wrongSmsCodeShowsServerMessageAndStoresNothing() {
        login.findViewById<View>(R.id.menuFrame).performClick()
        settle(100)
        text(R.id.phoneEdit, "13800000002")
        login.findViewById<View>(R.id.getVerifyCodeText).performClick()
        waitFor { server.lastCode("13800000002", "6") != null }
        // Types "000000" unless that happens to be the real code, otherwise "000001", so the typed
        // code always differs from the one sent.
        text(R.id.verifyCodeEdit, "000000".takeIf { it != server.lastCode("13800000002", "6") } ?: "000001")
        login.findViewById<View>(R.id.loginButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertNull(started())
        assertNull(StorageUtils.getCurrentToken())
    }
}
