/*
 * Tests the supplier home page settings screen, opened with a type_string extra. openLoaded signs
 * in, waits for the company name from the server, and taps the add-case row once, so the case list
 * gains a blank row after the existing ones. Saving finishes the screen and writes zcontent and
 * the cases list to the user record. Blank case rows must be left out of the save.
 */
package com.lannovia.exhibition.personal.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.form.TitleCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class SetSupplierHomePageActivityTest : AppTest() {

    private val phone = "13900000004"

    @Before
    fun fresh() = server.reset()

    private fun openLoaded(): SetSupplierHomePageActivity {
        signIn(phone)
        val intent = Intent(RuntimeEnvironment.getApplication(), SetSupplierHomePageActivity::class.java)
            .putExtra("type_string", "供应商-工厂")
        val page = Robolectric.buildActivity(SetSupplierHomePageActivity::class.java, intent).setup().get()
        waitFor { page.findViewById<TextCard>(R.id.companyCard).getContent() == "沪上展览工厂" }
        page.findViewById<TitleCard>(R.id.addCaseCard).findViewById<View>(R.id.contentText).performClick()
        return page
    }

    @Suppress("UNCHECKED_CAST")
    private fun cases() = server.user(phone)!!["cases"] as List<Map<String, Any?>>

    @Test
    fun editedPageWithANewCaseIsSaved() {
        val page = openLoaded()
        page.findViewById<EditText>(R.id.introductionEdit).setText("二十年特装搭建")
        // A case row's image is keyed by AddCaseFragment.prefix plus the row index, so prefix + 2
        // is the row just added.
        page.updateImage(AddCaseFragment.prefix + 2, arrayListOf(pictureFile()))
        val rows = page.caseFragment.view!!.findViewById<RecyclerView>(R.id.recycler)
        // Row 2 may not be laid out yet, so the test waits for its view holder before typing the
        // name.
        waitFor { rows.findViewHolderForAdapterPosition(2) != null }
        (rows.findViewHolderForAdapterPosition(2) as AddCaseViewHolder).caseNameEdit.setText("进博会特装")
        page.findViewById<View>(R.id.saveText).performClick()
        waitFor { page.isFinishing }

        assertEquals("二十年特装搭建", server.user(phone)!!["zcontent"])
        // Three cases: the two that were loaded plus the new one at index 2.
        assertEquals(3, cases().size)
        assertEquals("进博会特装", cases()[2]["ztitle"])
        assertTrue(cases()[2]["zpic"].toString().startsWith("upload/"))
    }

    @Test
    fun turnedPageLoadsAgain() {
        signIn(phone)
        val intent = Intent(RuntimeEnvironment.getApplication(), SetSupplierHomePageActivity::class.java)
            .putExtra("type_string", "供应商-工厂")
        val controller = Robolectric.buildActivity(SetSupplierHomePageActivity::class.java, intent).setup()
        // Recreating straight after setup must still load the data into the new instance.
        controller.recreate()
        waitFor { controller.get().findViewById<TextCard>(R.id.companyCard).getContent() == "沪上展览工厂" }
    }

    @Test
    fun blankAddedCaseRowIsLeftOutOfTheSave() {
        val page = openLoaded()
        // A second added row (index 3) gets a picture while row 2 stays blank. Only the blank row
        // is dropped, giving three cases, each with a picture.
        page.findViewById<TitleCard>(R.id.addCaseCard).findViewById<View>(R.id.contentText).performClick()
        page.updateImage(AddCaseFragment.prefix + 3, arrayListOf(pictureFile()))
        page.findViewById<View>(R.id.saveText).performClick()
        waitFor { page.isFinishing }
        assertEquals(3, cases().size)
        assertTrue(cases().all { it["zpic"].toString().isNotEmpty() })
    }
}
