/*
 * Fills the forgot-nickname form with a mail address and a birthday, sends it, and checks both the
 * next screen and the mail the server received. The started intent must name
 * SendNicknameCompleteActivity and carry the address as "mailAddress". The outbox must hold
 * exactly one mail, sent to that address, whose text is the member's nickname.
 */
package jp.co.selvibex.wespo.activity

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.ValidationEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Rule
import testing.StandInServerRule
import testing.awaitOnMain

/** A member who forgot the nickname has it mailed, given the mail address and birthday. */
@RunWith(RobolectricTestRunner::class)
class SendNicknameJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun nicknameIsMailedAndTheCompleteScreenOpens() {
        val screen = Robolectric.buildActivity(SendNicknameActivity::class.java).setup().get()
        screen.findViewById<ValidationEditText>(R.id.mailAddressInput).setText("taro@example.com")
        screen.findViewById<ValidationEditText>(R.id.birthdayInput).findViewById<android.view.View>(R.id.inputData).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months count from zero, so (1990, 0, 1) is 1 January 1990.
            updateDate(1990, 0, 1)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        screen.findViewById<TextView>(R.id.buttonSend).performClick()

        val next = awaitOnMain { shadowOf(screen).nextStartedActivity }
        assertEquals(SendNicknameCompleteActivity::class.java.name, next?.component?.className)
        assertEquals("taro@example.com", next!!.getStringExtra("mailAddress"))
        val mail = server.outbox().single()
        assertEquals("taro@example.com", mail.get("to").asString)
        assertEquals("taro", mail.get("text").asString)
    }
}
