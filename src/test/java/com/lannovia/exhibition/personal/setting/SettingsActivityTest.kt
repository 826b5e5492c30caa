/*
 * Tests the Settings screen, opened with the current user placed into its intent by setUserInfo.
 * Sex, cache and logout are handled on the screen itself. Nickname, introduction and address go
 * through editor activities that Settings starts. saveIn runs such an editor, saves it with the
 * menu and feeds its result back to Settings, which is what updates the labels. Each change is
 * checked on the server record, the stored current user and the Settings views.
 */
package com.lannovia.exhibition.personal.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.input.EditAddressActivity
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingsActivityTest : AppTest() {

    private val phone = "13800000001"

    @Before
    fun fresh() = server.reset()

    private fun openSettings(): SettingsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
        // getCurrentUser is only non-null after signIn, so every test signs in before opening
        // Settings.
        SettingsActivity.setUserInfo(intent, UserModel.getCurrentUser()!!)
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    /** Runs the editor Settings just started, saves it with the title-bar menu and hands its result back. */
    private fun <T : Activity> saveIn(settings: Activity, screen: Class<T>, fill: (T) -> Unit) {
        // nextStartedActivity consumes the most recent start, so saveIn must follow directly after
        // the click that opened the editor.
        val started = shadowOf(settings).nextStartedActivity
        // Fails at once if the clicked card started some other screen than the expected editor.
        assertEquals(screen.name, started.component!!.className)
        val editor = Robolectric.buildActivity(screen, started).setup().get()
        fill(editor)
        editor.findViewById<View>(R.id.menuFrame).performClick()
        waitFor { editor.isFinishing }
        // Settings learns the edit only through this result. Without it the label would not
        // change, though the server would.
        shadowOf(settings).receiveResult(started, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
    }

    @Test
    fun setSexClearCacheAndLogOut() {
        signIn(phone)
        val settings = openSettings()
        // Waits for Settings' load to finish, so the clicks below act on the loaded user.
        waitFor { settings.findViewById<TextView>(R.id.identityContentText).text == "已认证" }
        settings.findViewById<View>(R.id.femaleLinear).performClick()
        // Choosing female sets sex to "1" on the stored user and on the server, and shows the
        // female indicator.
        waitFor { UserModel.getCurrentUser()!!.sex == "1" }
        assertEquals("1", server.user(phone)!!["sex"])
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.femaleIndicatorImage).visibility)

        settings.findViewById<View>(R.id.cacheCard).performClick()
        // Clearing the cache toasts success straight from the click.
        assertEquals(settings.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast())

        settings.findViewById<View>(R.id.exitText).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmText).performClick()
        // Confirming logout clears the stored token and starts NavigationActivity.
        assertNull(StorageUtils.getCurrentToken())
        assertEquals(NavigationActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun nicknameIntroductionAndAddressAreSavedFromSettings() {
        signIn(phone)
        val settings = openSettings()
        settings.findViewById<View>(R.id.nicknameCard).performClick()
        saveIn(settings, EditNicknameActivity::class.java) { it.findViewById<EditText>(R.id.contentEdit).setText("张小三") }
        settings.findViewById<View>(R.id.personinfo).performClick()
        saveIn(settings, EditUserContentActivity::class.java) { it.findViewById<EditText>(R.id.contentEdit).setText("常去看车展") }
        settings.findViewById<View>(R.id.addressCard).performClick()
        saveIn(settings, EditAddressActivity::class.java) { it.findViewById<EditText>(R.id.contentEdit).setText("上海市静安区1号") }

        val user = server.user(phone)!!
        // On the server, the three edits land under Zuser, userinfo and address.
        assertEquals(listOf("张小三", "常去看车展", "上海市静安区1号"), listOf(user["Zuser"], user["userinfo"], user["address"]))
        assertEquals("张小三", UserModel.getCurrentUser()!!.nickname)
        assertEquals("张小三", settings.findViewById<TextCard>(R.id.nicknameCard).getContent())
        // The introduction card shows a fixed filled label rather than the text itself.
        assertEquals("已填写", settings.findViewById<TextView>(R.id.personinfoContentText).text)
        assertEquals("上海市静安区1号", settings.findViewById<TextCard>(R.id.addressCard).getContent())
    }

    @Test
    fun introductionLeftUnsavedIsNotReported() {
        signIn(phone)
        val settings = openSettings()
        settings.findViewById<View>(R.id.personinfo).performClick()
        val started = shadowOf(settings).nextStartedActivity
        val editor = Robolectric.buildActivity(EditUserContentActivity::class.java, started).setup().get()
        editor.findViewById<EditText>(R.id.contentEdit).setText("常去看车展")
        // Leaving by back instead of the menu saves nothing. Given whatever result the editor set,
        // Settings keeps its unfilled label.
        editor.onBackPressed()
        shadowOf(settings).receiveResult(started, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertEquals("请填写", settings.findViewById<TextView>(R.id.personinfoContentText).text)
    }

    @Test
    fun noStoredIntroductionAsksForOneAndCertifiedNameStaysStored() {
        signIn(phone)
        val settings = openSettings()
        // Read before any load, this label reflects the user placed in the intent, which has no
        // introduction.
        assertEquals("请填写", settings.findViewById<TextView>(R.id.personinfoContentText).text)
        waitFor { settings.findViewById<TextView>(R.id.identityContentText).text == "已认证" }
        settle()
        settings.findViewById<View>(R.id.identityMessageCard).performClick()
        val started = shadowOf(settings).nextStartedActivity
        val message = Robolectric.buildActivity(NameCertificationMessageActivity::class.java, started).setup().get()
        // The message screen shows the certified name and number the reset server holds for this
        // account. The stored current user keeps the same number.
        assertEquals("张三", message.findViewById<TextCard>(R.id.realNameCard).getContent())
        assertEquals("310101199001011234", message.findViewById<TextCard>(R.id.idCardNumberCard).getContent())
        assertEquals("310101199001011234", UserModel.getCurrentUser()!!.idCard)
    }
}
