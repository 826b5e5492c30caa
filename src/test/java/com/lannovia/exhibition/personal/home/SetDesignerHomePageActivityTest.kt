/*
 * Checks that the designer home page settings save an edited work-years value and a new avatar.
 * After the profile loads, the test changes the card and attaches a picture under the screen's
 * avatar key. It then presses save and waits for the screen to finish before reading the server's
 * user record.
 */
package com.lannovia.exhibition.personal.home

import android.view.View
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.form.TextCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

class SetDesignerHomePageActivityTest : AppTest() {

    private val phone = "13900000007"

    @Before
    fun fresh() = server.reset()

    @Test
    fun newAvatarAndWorkYearsAreSaved() {
        signIn(phone)
        val page = Robolectric.buildActivity(SetDesignerHomePageActivity::class.java).setup().get()
        waitFor { page.findViewById<TextCard>(R.id.nameCard).getContent() == "陈设计" }
        page.findViewById<TextCard>(R.id.workAgeCard).setContent("8")
        page.updateImage(page.DESIGNER_AVATAR_KEY, arrayListOf(pictureFile()))
        page.findViewById<View>(R.id.saveText).performClick()
        waitFor { page.isFinishing }

        val user = server.user(phone)!!
        assertEquals("8", user["zworkyear"])
        assertTrue(user["zheaderpic"].toString().startsWith("upload/"))
        assertEquals(listOf("71"), user["services"])
    }
}
