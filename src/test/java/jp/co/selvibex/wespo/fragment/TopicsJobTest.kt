/*
 * Drives one topic end to end under Robolectric, with taro signed in to the rule's server. The
 * category bar filters the topics list, and a row click starts TopicsDetailRootActivity. That
 * activity is then built from the started intent. Its WebView bridge calls are checked against
 * taro's record on the server, and the shared text is fed back as a link that must reopen the same
 * page. A second test makes the read-flag request time out and still expects the pushed topic's
 * page to load. setUp runs before both tests, so each starts past the first start and already
 * signed in.
 */
package jp.co.selvibex.wespo.fragment

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.activity.TopicsDetailRootActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import serviceinfo.TopicsDetailFragment
import testing.StandInServerRule
import testing.passFirstStart
import testing.awaitOnMain
import testing.awaitStarted
import testing.callBridge
import testing.openLink
import testing.clickText
import testing.shownFragment
import testing.startedIntent

/** A topic from Home's list, its page's bridge and its share, for taro against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TopicsJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    /**
     * A getter, not a stored value, so each access reads the server the rule currently holds.
     */
    private val server get() = standIn.server

    @Before
    fun setUp() {
        passFirstStart()
        standIn.signInTaro()
    }

    /**
     * Polls on the main thread for id in taro's named array. takeIf { it } turns a false match
     * into null, like a missing array, so awaitOnMain keeps waiting instead of returning false.
     * The trailing == true reads any null result as false.
     */
    private fun taroHas(list: String, id: Int) =
        awaitOnMain { server.member("taro")!!.getAsJsonArray(list)?.any { it.asInt == id }?.takeIf { it } } == true

    @Test
    fun openBookmarkReactAndShareATopic() {
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        val topics = shownFragment<TopicsInfoListFragment>(root).requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView)
        val bar = shownFragment<TopicsInfoListFragment>(root).requireView().findViewById<View>(R.id.categoryRecyclerView)
        // Only rows currently shown count, so recycled or hidden children are skipped. Rows
        // without a title view are dropped.
        fun titles() = topics.children.filter { it.isShown }.mapNotNull { it.findViewById<TextView>(ViewIds.topicTitle)?.text?.toString() }.toList()
        // Waiting for a known title first means the later filter checks do not race the initial
        // load.
        awaitOnMain { titles().takeIf { "New noodle shop opens" in it } } // the list has loaded; the user picks a category in the bar
        bar.clickText("Events")
        // The list must be exactly one title, so a stale News row still on screen keeps the wait
        // going.
        assertEquals(listOf("Winter sale"), awaitOnMain { titles().takeIf { it == listOf("Winter sale") } })
        bar.clickText("News")
        // The row is found by its title text after switching back to News. The !! fails the test
        // if it never appears.
        awaitOnMain { topics.children.firstOrNull { it.findViewById<TextView>(ViewIds.topicTitle)?.text?.toString() == "New noodle shop opens" } }!!
            .performClick()
        // Picks, from the intents root started, the one aimed at the detail activity. That intent
        // then builds the detail activity so its extras arrive unchanged.
        val opened = startedIntent(root) { it.component?.className == TopicsDetailRootActivity::class.java.name }

        val detail = Robolectric.buildActivity(TopicsDetailRootActivity::class.java, opened).setup().get()
        val page = shownFragment<TopicsDetailFragment>(detail).requireView()
        val webView = page.findViewById<WebView>(ViewIds.topicsWebView)
        // The shadow's last loaded URL is what the fragment asked the WebView to load.
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals("http://127.0.0.1/topics/201", url)
        // Robolectric's WebView does not run page loads, so the client's page-start step is called
        // directly before any bridge call.
        webView.webViewClient.onPageStarted(webView, url, null)
        // The bridge object named MyApp gets a JSON body with the topic id and "on". The effect is
        // checked on the server, not on screen.
        callBridge(webView, "MyApp", "bookmark", """{"topics_id":201,"bookmark":"on"}""")
        assertTrue(taroHas("topics_bookmarks", 201))
        callBridge(webView, "MyApp", "reaction", """{"topics_id":201,"reaction":"on"}""")
        assertTrue(taroHas("reactions", 201))

        // The click waits until the share button is shown. The started intent is a chooser, so the
        // SEND intent sits in its EXTRA_INTENT.
        awaitOnMain { page.findViewById<View>(ViewIds.shareButton).takeIf { it.isShown } }!!.performClick()
        val chooser = startedIntent(detail) { it.action == Intent.ACTION_CHOOSER }
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        // The share text starts with a share link whose link parameter is the page URL
        // percent-encoded, and more query parameters follow the &.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://share.app.example/?link=http%3A%2F%2F127.0.0.1%2Ftopics%2F201&"))

        // Opening the shared text must land on the detail activity again, loading the same URL as
        // the one opened from the list.
        val fromLink = openLink(shared.getStringExtra(Intent.EXTRA_TEXT)!!).awaitStarted(TopicsDetailRootActivity::class.java)
        assertEquals(url, shadowOf(shownFragment<TopicsDetailFragment>(fromLink).requireView().findViewById<WebView>(ViewIds.topicsWebView)).lastLoadedUrl)
    }

    @Test
    fun aPushedTopicStillOpensWhenMarkingItReadTimesOut() {
        // Only the read-flag call times out; every other request the page makes still answers.
        server.setTimingOut("update_read_flag_for_topic")
        // Built as a push would start it: the topic URL and id 201, with the four remaining
        // arguments null.
        val pushed = TopicsDetailRootActivity.buildIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1/topics/201", 201, null, null, null, null)
        val detail = Robolectric.buildActivity(TopicsDetailRootActivity::class.java, pushed).setup().get()
        // The page loads even though marking the topic read never completes.
        assertEquals("http://127.0.0.1/topics/201", shadowOf(shownFragment<TopicsDetailFragment>(detail).requireView().findViewById<WebView>(ViewIds.topicsWebView)).lastLoadedUrl)
    }
}
