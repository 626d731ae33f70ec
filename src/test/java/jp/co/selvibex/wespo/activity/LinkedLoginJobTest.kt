package jp.co.selvibex.wespo.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import app.analytics.AccountType
import app.prefs.AppPrefs
import app.repository.LocalRepository
import jp.co.selvibex.wespo.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandInServerRule
import testing.awaitOnMain
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** A logged-out device logs in on the linked-account login site, whose return link opens WesterResultActivity. */
@RunWith(RobolectricTestRunner::class)
class LinkedLoginJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    /** The browser submitting the page's form with the member ID and password typed in: status and Location or page. */
    private fun submit(page: URL, html: String, id: String, password: String): Pair<Int, String> {
        // The action and the hidden wester_linker value are taken from the HTML just returned, so
        // a retry posts the linker of the page it answers.
        val action = Regex("action=\"([^\"]+)\"").find(html)!!.groupValues[1]
        val linker = Regex("name=\"wester_linker\" value=\"([^\"]*)\"").find(html)!!.groupValues[1]
        val form = mapOf("wester_linker" to linker, "member_id" to id, "password" to password)
            .entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        return (URL(page, action).openConnection() as HttpURLConnection).run {
            // Redirects are not followed, so a 302 yields its Location, the app link, instead of
            // fetching it.
            instanceFollowRedirects = false; requestMethod = "POST"; doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            outputStream.use { it.write(form.toByteArray()) }
            // The Location header comes back when present, otherwise the body; for a 200 the body
            // holds the form again.
            responseCode to (getHeaderField("Location") ?: inputStream.bufferedReader().readText())
        }
    }

    @Test
    fun linkedLoginReturnsToTheAppAndReachesRoot() {
        AppPrefs.settings.appUsedState = AccountType.LoggedInWester // once logged in with a linked account, now logged out
        val top = Robolectric.buildActivity(TopActivity::class.java).setup().get()
        top.findViewById<View>(R.id.westerLoginButton).performClick()

        val tab = awaitOnMain { shadowOf(top).nextStartedActivity }!!
        // The login page must open in a custom tab, which the EXTRA_SESSION extra marks.
        assertTrue(tab.action == Intent.ACTION_VIEW && tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        val page = URL(tab.dataString)
        assertEquals("/auth/payout_param", page.path)
        val html = page.readText()
        val (status, again) = submit(page, html, "taro", "wrong1234")
        // A wrong password must answer 200 with the password field again, and that page is used
        // for the retry.
        assertTrue(status == 200 && "name=\"password\"" in again)
        val (redirect, link) = submit(page, again, "taro", "Passw0rd1")
        assertEquals(302, redirect)

        // The link must match a browsable intent filter that resolves to WesterResultActivity, or
        // the return never reaches the app.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(WesterResultActivity::class.java.name, top.packageManager.resolveActivity(back, 0)?.activityInfo?.name)
        val result = Robolectric.buildActivity(WesterResultActivity::class.java, back).setup().get()
        assertEquals(RootActivity::class.java.name, awaitOnMain { shadowOf(result).nextStartedActivity }?.component?.className)
        // runBlocking waits for getAccessToken's result, which must equal the token the server
        // holds for taro.
        assertEquals(server.member("taro")!!.get("access_token").asString, runBlocking { LocalRepository().getAccessToken() })
    }
}
