package jp.co.selvibex.wespo.activity

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import app.config.ApiConfig
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.ValidationEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

/** J4: a member who forgot the nickname has it mailed, given the mail address and birthday. */
@RunWith(RobolectricTestRunner::class)
class SendNicknameJobTest {
    private val server = StandInServer()

    @Before
    fun setUp() {
        server.start(0)
        ApiConfig.baseUrl = server.baseUrl
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun nicknameIsMailedAndTheCompleteScreenOpens() {
        val screen = Robolectric.buildActivity(SendNicknameActivity::class.java).setup().get()
        screen.findViewById<ValidationEditText>(R.id.mailAddressInput).setText("taro@example.com")
        screen.findViewById<ValidationEditText>(R.id.birthdayInput).findViewById<android.view.View>(R.id.inputData).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(1990, 0, 1)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        screen.findViewById<TextView>(R.id.buttonSend).performClick()

        val end = System.currentTimeMillis() + 10_000
        var next = shadowOf(screen).nextStartedActivity
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
            next = shadowOf(screen).nextStartedActivity
        }
        assertEquals(SendNicknameCompleteActivity::class.java.name, next?.component?.className)
        assertEquals("taro@example.com", next!!.getStringExtra("mailAddress"))
        val mail = server.outbox().single()
        assertEquals("taro@example.com", mail.get("to").asString)
        assertEquals("taro", mail.get("text").asString)
    }
}
