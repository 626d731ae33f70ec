package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.HttpClient
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.RewardPointView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import serviceinfo.MyPageFragment
import testing.StandInServerRule
import testing.awaitOnMain
import testing.openRootTab
import testing.settleMainLooper
import java.util.Base64

/** A questionnaire opened from My Page in the in-app browser, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BannerWebSiteJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun questionnaireOpensWithItsCampaignKeyAndItsAnswerReloadsMyPage() {
        standIn.signInTaro()
        val (root, myPage) = openRootTab<MyPageFragment>(3)
        val page = myPage.requireView()
        // My Page's opening loads (a daily bonus and the coins, on resume and again as the tab shows) end
        // before the tap; else the last coins to come back may be these, read before the answer.
        settleMainLooper { HttpClient.getClient().dispatcher.runningCallsCount() == 0 }
        val list = page.findViewById<RecyclerView>(R.id.questionnaireRecycler)
        awaitOnMain { list.getChildAt(0)?.takeIf { it.findViewById<TextView>(R.id.tv_title).text == "Shopping survey" } }!!
            .findViewById<View>(R.id.cl_wrapper).performClick()
        val request = awaitOnMain {
            shadowOf(root).nextStartedActivity?.takeIf { it.component?.className == BannerWebSiteActivity::class.java.name }
        }!!

        val browser = Robolectric.buildActivity(BannerWebSiteActivity::class.java, request).setup().get()
        val webView = shadowOf(browser.findViewById<WebView>(R.id.webView))
        val key = Base64.getUrlEncoder().encodeToString("1000000001:0".toByteArray())
        assertEquals("http://127.0.0.1/survey/401/$key", awaitOnMain { webView.lastLoadedUrl })
        assertTrue(awaitOnMain { server.member("taro")!!.getAsJsonArray("read_questionnaires")?.any { it.asInt == 401 }?.takeIf { it } } == true)

        // The survey page takes the answer, and its script tells the app through the bridge.
        server.answerQuestionnaire("taro", 401)
        val bridge = webView.getJavascriptInterface("MyApp")
        bridge.javaClass.getDeclaredMethod("questionnaire", String::class.java).apply { isAccessible = true }.invoke(bridge, "{}")
        assertTrue(browser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(browser).resultCode)

        val before = page.findViewById<RewardPointView>(R.id.rewardPoint).point
        shadowOf(root).receiveResult(request, Activity.RESULT_OK, null)
        // My Page reloads: the gauge shows the server's coins with the answer's reward, and no questionnaire is left open.
        val coins = server.member("taro")!!.get("coins").asInt
        assertTrue(coins > before)
        assertEquals(coins, awaitOnMain { page.findViewById<RewardPointView>(R.id.rewardPoint).point.takeIf { it == coins } })
        assertEquals(View.VISIBLE, awaitOnMain { page.findViewById<View>(R.id.questionnaireCard).visibility.takeIf { it == View.VISIBLE } })
    }
}
