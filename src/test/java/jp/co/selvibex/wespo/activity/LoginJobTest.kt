package jp.co.selvibex.wespo.activity

import android.widget.TextView
import app.dialog.SimpleDialogFragment
import app.prefs.AppPrefs
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.ValidationEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import testing.StandInServerRule
import testing.awaitOnMain

/** Member login on LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    /**
     * Waits on the main thread through awaitOnMain for what to give a non-null value for this
     * activity.
     */
    private fun <T> LoginActivity.await(what: (LoginActivity) -> T?): T? = awaitOnMain { what(this) }

    /**
     * The nickname goes into the mail-address field, and the login button is clicked right after
     * setup.
     */
    private fun logIn(nickname: String, password: String): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
            findViewById<ValidationEditText>(R.id.edit_text_login_mail_address).setText(nickname)
            findViewById<ValidationEditText>(R.id.edit_text_login_password).setText(password)
            findViewById<TextView>(R.id.button_login_login).performClick()
        }

    @Test
    fun memberLogsInAndReachesRoot() {
        // The seeded coin count is read before login, so the +1 below is relative to it.
        val coins = server.member("taro")!!.get("coins").asInt
        val login = logIn("taro", "Passw0rd1")
        assertEquals(RootActivity::class.java.name, login.await { shadowOf(it).nextStartedActivity }?.component?.className)
        assertEquals("T-taro", AppPrefs.terminalId)
        assertEquals(coins + 1, server.member("taro")!!.get("coins").asInt)
    }

    @Test
    fun wrongPasswordShowsTheMismatchDialog() {
        val login = logIn("taro", "wrong1234")
        val dialog = login.await { it.supportFragmentManager.fragments.filterIsInstance<SimpleDialogFragment>().firstOrNull() }
        assertNotNull(dialog)
        assertEquals(login.getString(R.string.password_mismatch_dialog_title), dialog!!.requireArguments().getString("title"))
        // No activity may start on a mismatch; the dialog is the only result.
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }
}
