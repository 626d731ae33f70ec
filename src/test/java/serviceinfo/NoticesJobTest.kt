/*
 * Opens the notice list from My Page's top point view, checks the three notices taro sees, and
 * opens one in ServiceInfoDetailActivity, which marks it read on the server. From the list's
 * settings it searches for a facility with no result, then switches one facility off. Back on the
 * list, that facility's notice is gone and the settings fragment has been removed. rows maps the
 * shown rows of a list by the text in a given view.
 */
package serviceinfo

import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.ServiceInfoDetailActivity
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
import testing.openRootTab

/** The notices, opened from My Page's notice icon, taro signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NoticesJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    /**
     * A row without that text view gets the key "null", because toString is called on a null text.
     * With duplicate titles, the later row wins.
     */
    private fun RecyclerView.rows(id: Int): Map<String, View> =
        (0 until childCount).map { getChildAt(it) }.filter { it.isShown }
            .associateBy { it.findViewById<TextView>(id)?.text.toString() }

    @Test
    fun noticesOpenAndTheDisplaySettingsHideAFacility() {
        standIn.signInTaro()
        val (root, myPage) = openRootTab<MyPageFragment>(3)
        // Whichever of the two top point views is visible gets the click; first throws if neither
        // is.
        listOf(R.id.topPointLeft, R.id.topPointRight).map { myPage.requireView().findViewById<View>(it) }
            .first { it.visibility == View.VISIBLE }.performClick()
        // Waits for the list fragment whose view has been created.
        val notices = awaitOnMain { root.supportFragmentManager.fragments.filterIsInstance<ServiceInfoListFragment>().firstOrNull { it.view != null } }!!
        val list = notices.requireView().findViewById<RecyclerView>(R.id.infoList)
        val all = setOf("Service update", "North wing closed on Monday", "South entrance repaved")
        // The wait ends only when exactly these three titles are shown.
        assertEquals(all, awaitOnMain { list.rows(R.id.titleText).keys.takeIf { it == all } })

        // getValue throws if that title is not among the shown rows.
        list.rows(R.id.titleText).getValue("North wing closed on Monday").performClick()
        val intent = awaitOnMain { shadowOf(root).nextStartedActivity?.takeIf { it.component?.className == ServiceInfoDetailActivity::class.java.name } }!!
        val detail = Robolectric.buildActivity(ServiceInfoDetailActivity::class.java, intent).setup().get()
        assertEquals("North wing closed on Monday", detail.findViewById<TextView>(R.id.noticeTitle).text.toString())
        // 302 is the North wing notice's id as the server records it.
        assertTrue(server.member("taro")!!.getAsJsonArray("read_notices").any { it.asInt == 302 })

        notices.requireView().findViewById<View>(R.id.setting_button).performClick()
        val settings = awaitOnMain { notices.childFragmentManager.fragments.filterIsInstance<ServiceInfoShowSettingFragment>().firstOrNull { it.view != null } }!!
        val page = settings.requireView()
        page.findViewById<View>(R.id.tv_Pref_search).performClick()
        // No facility matches "Airport", so the no-result group must show. Cancel then closes the
        // search.
        page.findViewById<EditText>(R.id.et_Search).setText("Airport")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.group_No_result).visibility)
        page.findViewById<View>(R.id.tv_Search_cancel).performClick()

        val facilities = page.findViewById<RecyclerView>(R.id.rv_Notice_item)
        // The switch for Station Mall North is tapped, and the server must list facility 11 as
        // hidden.
        awaitOnMain { facilities.rows(R.id.scNameText)["Station Mall North"] }!!.findViewById<Switch>(R.id.noticeSwitch).performClick()
        awaitOnMain { server.member("taro")!!.getAsJsonArray("notice_hidden")?.takeIf { hidden -> hidden.any { it.asInt == 11 } } }!!
        // ivNav leaves the settings and returns to the notice list.
        page.findViewById<View>(R.id.ivNav).performClick()

        val shown = setOf("Service update", "South entrance repaved")
        // Only these two titles remain, so the North wing notice is the one tied to the hidden
        // facility.
        assertEquals(shown, awaitOnMain { list.rows(R.id.titleText).keys.takeIf { it == shown } })
        // The list fragment is resumed again and no settings fragment is left in its child
        // manager.
        assertTrue(notices.isResumed && notices.childFragmentManager.fragments.none { it is ServiceInfoShowSettingFragment })
    }
}
