/*
 * Exercises certification end to end: the choice screen leading to the participant form, the
 * participant form's validation and resubmission, and the supplier form with its type dialog and
 * introduction editor. Each test resets the server and signs in, waits for the contact cards to be
 * prefilled from the account, then fills the form's TextCards. It attaches a picture with
 * updateImage and presses the commit button. Results are checked on the server's user record (its
 * type, and the cert JSON whose carte field is itself a JSON array string) and on the locally
 * stored current user.
 */
package com.lannovia.exhibition.personal.certification

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.input.MessageActivity
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CertificationActivityTest : AppTest() {

    private val phone = "13800000001"

    @Before
    fun fresh() = server.reset()

    /**
     * Finds a form row by id; getContent and setContent read and write its text.
     */
    private fun card(screen: Activity, id: Int) = screen.findViewById<TextCard>(id)

    @Test
    fun participantCertificationUploadsTheCardAndMakesAnExhibitor() {
        signIn(phone)
        val choice = Robolectric.buildActivity(CertificationActivity::class.java).setup().get()
        choice.findViewById<View>(R.id.participantRelative).performClick()
        waitFor { shadowOf(choice).peekNextStartedActivity() != null }
        val started = shadowOf(choice).nextStartedActivity
        assertEquals(CertificateParticipantActivity::class.java.name, started.component!!.className)

        // The form is built from the intent the choice screen started, so any extras it set carry
        // over.
        val form = Robolectric.buildActivity(CertificateParticipantActivity::class.java, started).setup().get()
        waitFor { card(form, R.id.contactPersonCard).getContent() == "张三" && card(form, R.id.contactPhoneCard).getContent() == phone }
        card(form, R.id.enterpriseNameCard).setContent("张三贸易")
        card(form, R.id.contactAddressCard).setContent("zhang@example.com")
        // Attaches one picture as the first business card, as if it came back from the image
        // picker.
        form.updateImage(form.BUSINESS_CARD_FIRST, arrayListOf(pictureFile()))
        form.findViewById<View>(R.id.confirmCommitText).performClick()
        waitFor { shadowOf(form).peekNextStartedActivity() != null }

        assertEquals(NavigationActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        val user = server.user(phone)!!
        assertEquals("3", user["type"])
        // carte is stored as a string holding a JSON array, so it is parsed a second time; its
        // single entry must be an uploaded path.
        val carte = JsonParser().parse((user["cert"] as JsonObject).get("carte").asString).asJsonArray
        assertTrue(carte.single().asString.startsWith("upload/"))
        // The local user record must carry the same identity as the server, not only the server.
        assertEquals("3", UserModel.getCurrentUser()!!.identity)
    }

    @Test
    fun participantSentAgainAfterARefusalCarriesOnlyTheCurrentCard() {
        signIn(phone)
        val form = Robolectric.buildActivity(CertificateParticipantActivity::class.java).setup().get()
        // The contact address card is set up for e-mail input before any data arrives.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            card(form, R.id.contactAddressCard).findViewById<EditText>(R.id.contentEdit).inputType)
        waitFor { card(form, R.id.contactPersonCard).getContent() == "张三" && card(form, R.id.contactPhoneCard).getContent() == phone }
        card(form, R.id.enterpriseNameCard).setContent("张三贸易")
        card(form, R.id.contactAddressCard).setContent("zhang@example.com")
        // A six-digit phone fails the format check, so the first commit stops at the toast.
        card(form, R.id.contactPhoneCard).setContent("138000")
        form.updateImage(form.BUSINESS_CARD_FIRST, arrayListOf(pictureFile()))
        form.findViewById<View>(R.id.confirmCommitText).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "联系电话格式不正确" }

        card(form, R.id.contactPhoneCard).setContent(phone)
        form.findViewById<View>(R.id.confirmCommitText).performClick()
        waitFor { server.user(phone)!!["type"] == "3" }
        val carte = JsonParser().parse((server.user(phone)!!["cert"] as JsonObject).get("carte").asString).asJsonArray
        // The refused first attempt must not leave an extra card behind; only the current one is
        // sent.
        assertEquals(1, carte.size())
    }

    @Test
    fun supplierCertificationSendsTypeAndIntroduction() {
        signIn(phone)
        val form = Robolectric.buildActivity(CertificateSupplierActivity::class.java).setup().get()
        form.findViewById<View>(R.id.selectSupplierTypeCard).performClick()
        // Closes the type dialog with its finish button, keeping the type it opens on, which the
        // assertions below expect to be "4".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finish).performClick()
        waitFor { card(form, R.id.contactPersonCard).getContent() == "张三" && card(form, R.id.supplierAddressCard).getContent() != "" }
        card(form, R.id.supplierNameCard).setContent("张三展览工厂")

        // The introduction row starts MessageActivity for a result. The test builds that editor
        // from the started intent, types, and presses its menu button to save. It then hands the
        // editor's result code and intent back to the form by hand.
        form.findViewById<View>(R.id.simpleIntroductionCard).performClick()
        val started = shadowOf(form).nextStartedActivity
        val editor = Robolectric.buildActivity(MessageActivity::class.java, started).setup().get()
        editor.findViewById<EditText>(R.id.contentEdit).setText("专做特装")
        editor.findViewById<View>(R.id.menuFrame).performClick()
        shadowOf(form).receiveResult(started, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)

        form.findViewById<View>(R.id.confirmCommitText).performClick()
        waitFor { server.user(phone)!!["type"] == "2" }
        val user = server.user(phone)!!
        // typetwo, zcompany and zcontent hold the supplier type, the name and the introduction, in
        // that order.
        assertEquals(listOf("4", "张三展览工厂", "专做特装"), listOf(user["typetwo"], user["zcompany"], user["zcontent"]))
        // The local user's supplier type changes only after the server answers, so it is awaited
        // instead of asserted at once.
        waitFor { UserModel.getCurrentUser()!!.supplierType == "4" }
    }
}
