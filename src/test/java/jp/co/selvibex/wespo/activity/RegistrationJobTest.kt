/*
 * Walks a new member through registration on the screens themselves: the mail address screen, the
 * one-time password screen and the profile form. Each screen is reached through next() from the
 * one before it, so the steps must run in this order. A local id is issued first. The server held
 * by the rule is read twice. Its outbox gives the mailed password to type in, and its member
 * record, looked up by the registered address, is compared field by field with what was typed.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import app.repository.LocalRepository
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.ValidationEditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import testing.StandInServerRule
import testing.awaitOnMain
import testing.next

/** A device started without an account registers its member: mail address, one-time password, profile. */
@RunWith(RobolectricTestRunner::class)
class RegistrationJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    private fun Activity.type(id: Int, text: String) = findViewById<ValidationEditText>(id).setText(text)

    @Test
    fun newMemberRegistersThroughTheVisibleFields() {
        runBlocking { LocalRepository().payoutDummyId() } // TopActivity's "start new"
        val mail = Robolectric.buildActivity(InputMailAddressActivity::class.java).setup().get()
        // The first address has no dot after the at sign and is refused on the device. The field
        // shows the e-mail validation error, and nothing reaches the server's outbox.
        mail.type(R.id.mailAddressInput, "hanako@example")
        mail.findViewById<View>(R.id.buttonSendOnetimePassword).performClick()
        assertEquals(mail.getString(R.string.validation_error_email_address), mail.findViewById<ValidationEditText>(R.id.mailAddressInput).error)
        assertTrue(server.outbox().isEmpty())
        mail.type(R.id.mailAddressInput, "hanako@example.com")
        mail.findViewById<View>(R.id.buttonSendOnetimePassword).performClick()

        val otp = mail.next()
        // The single mail in the outbox is the one this registration sent, and its "text" is typed
        // in as the one-time password. A second mail would make single() fail.
        otp.type(R.id.inputOnetimePassword, server.outbox().single().get("text").asString)
        otp.findViewById<View>(R.id.buttonSubmit).performClick()

        val form = otp.next()
        assertEquals(RegisterUserInfoActivity::class.java, form.javaClass)
        form.type(R.id.lastNameInput, "Suzuki"); form.type(R.id.firstNameInput, "Hanako")
        form.type(R.id.lastNameKanaInput, "スズキ"); form.type(R.id.firstNameKanaInput, "ハナコ")
        // The birthday field opens a DatePickerDialog from its inner inputData view. DatePicker
        // months count from zero, so updateDate(1995, 4, 5) is 5 May 1995, which the server holds
        // as "19950505".
        form.findViewById<ValidationEditText>(R.id.birthdayInput).findViewById<View>(R.id.inputData).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(1995, 4, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Gender is picked from an AlertDialog list. The item at index 1 reaches the server as
        // gender "2".
        form.findViewById<ValidationEditText>(R.id.genderInput).findViewById<View>(R.id.inputData).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val zip = form.findViewById<ValidationEditText>(R.id.zipCodeInput).findViewById<View>(R.id.inputData)
        // Focus is given and then taken back after typing the postal code, so the field's
        // focus-loss handling runs. The wait holds until the prefecture field reads "Osaka".
        // "Kita-ku" is never typed, yet the server later holds it as the address.
        form.type(R.id.zipCodeInput, "5300001"); zip.requestFocus(); zip.clearFocus()
        awaitOnMain { form.findViewById<ValidationEditText>(R.id.prefecturesInput).text?.toString()?.takeIf { it == "Osaka" } }
        form.type(R.id.addressDetailInput, "2-3")
        val password = form.findViewById<ValidationEditText>(R.id.passwordInput)
        // Both password fields must be visible on this form. Otherwise setText on hidden fields
        // would pass unnoticed.
        assertTrue(password.isShown && form.findViewById<View>(R.id.passwordConfirmInput).isShown)
        password.setText("Hanako123"); form.type(R.id.passwordConfirmInput, "Hanako123")
        // The submit button must already be enabled once every field holds input. The assertion
        // catches a form that still treats a field as missing.
        form.findViewById<TextView>(R.id.submitButton).apply { assertTrue(isEnabled) }.performClick()

        val done = form.next()
        assertEquals(CompleteUserInfoActivity::class.java, done.javaClass)
        val member = server.member("hanako@example.com")!!
        // kaiin_status is only compared with the number 6, and the password is stored as typed.
        assertEquals(6, member.get("kaiin_status").asInt)
        assertEquals("19950505", member.get("birthday").asString)
        assertEquals("Hanako123", member.get("password").asString)
        member.getAsJsonObject("kaiin_info").apply {
            assertEquals(listOf("Suzuki", "Hanako", "スズキ", "ハナコ", "2", "Osaka", "Kita-ku", "2-3"),
                listOf("last_name", "first_name", "last_name_kana", "first_name_kana", "gender", "prefectures", "address", "address_detail").map { get(it).asString })
        }
    }
}
