/*
 * Opens My Page, Root's fourth tab, for taro and checks four things. The daily bonus adds one coin
 * both on screen and on the server, the coaching overlay is visible, tapping the Winter sale topic
 * starts TopicsDetailRootActivity with its id, and the topic is then recorded as read.
 */
package serviceinfo

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.TopicsDetailRootActivity
import jp.co.selvibex.wespo.view.RewardPointView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandInServerRule
import testing.awaitOnMain
import testing.openRootTab

/** The My Page tab of Root, taro signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MyPageJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun myPageShowsTheCoinsAfterTheDailyBonusAndOpensATopic() {
        standIn.signInTaro()
        // Read before the tab opens, so the bonus can be checked as an increase of exactly one.
        val coins = server.member("taro")!!.get("coins").asInt
        val (root, myPage) = openRootTab<MyPageFragment>(3)
        val page = myPage.requireView()

        // Waits until the view shows a positive point count, which must then be the old count plus
        // one.
        assertEquals(coins + 1, awaitOnMain { page.findViewById<RewardPointView>(R.id.rewardPoint).point.takeIf { it > 0 } })
        assertEquals(coins + 1, server.member("taro")!!.get("coins").asInt)
        // The coaching view is looked up in root's window, not in the fragment's view.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.my_page_coaching).visibility)

        val topics = page.findViewById<RecyclerView>(R.id.topicsRecycler)
        val cell = awaitOnMain {
            (0 until topics.childCount).map { topics.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.topicTitle)?.text == "Winter sale" }
        }!!
        cell.performClick()
        val intent = awaitOnMain {
            shadowOf(root).nextStartedActivity?.takeIf { it.component?.className == TopicsDetailRootActivity::class.java.name }
        }!!
        // Winter sale is topic 202. A missing extra would read as the default 0.
        assertEquals(202, intent.getIntExtra("topicsId", 0))
        // The read mark must already be on the server by the time the detail activity has been
        // started.
        assertEquals(true, server.member("taro")!!.getAsJsonArray("read_topics").any { it.asInt == 202 })
    }
}
