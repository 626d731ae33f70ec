package jp.co.selvibex.wespo.activity

import android.os.Looper
import android.widget.TextView
import app.config.ApiConfig
import app.dialog.SimpleDialogFragment
import app.prefs.AppPrefs
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.ValidationEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** J3: member login on LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    private val server = StandInServer()

    @Before
    fun setUp() {
        server.start(0)
        ApiConfig.baseUrl = server.baseUrl
    }

    @After
    fun tearDown() = server.stop()

    private fun <T> LoginActivity.await(what: (LoginActivity) -> T?): T? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what(this)?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun logIn(nickname: String, password: String): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
            findViewById<ValidationEditText>(R.id.edit_text_login_mail_address).setText(nickname)
            findViewById<ValidationEditText>(R.id.edit_text_login_password).setText(password)
            findViewById<TextView>(R.id.button_login_login).performClick()
        }

    @Test
    fun memberLogsInAndReachesRoot() {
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
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }
}
