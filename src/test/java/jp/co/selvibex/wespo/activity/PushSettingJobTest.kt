/*
 * From the account drawer, opens AppNotificationSettingActivity and switches push on to reveal the
 * facility list. It then scrolls to switch the last facility on, and finds another by search to
 * switch it off. pushOf reads taro's saved push flag for a facility id from the server, so each
 * change is awaited there before the next step.
 */
package jp.co.selvibex.wespo.activity

import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import jp.co.selvibex.wespo.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.StandInServerRule
import testing.accountDrawer
import testing.awaitOnMain
import testing.awaitStarted
import testing.awaitView
import testing.clickText
import testing.openAccountDrawer
import testing.settleMainLooper

/** Push settings per facility, from the account drawer. */
@RunWith(RobolectricTestRunner::class)
class PushSettingJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server
    /**
     * Keys are facility ids as strings, and the result is null when the server has no flag for
     * that id.
     */
    private fun pushOf(scId: Int) = server.member("taro")!!.getAsJsonObject("push").get(scId.toString())?.asBoolean

    /** The push switch on the row of [facility] in [list]. */
    private fun switchOf(list: View, facility: String) =
        (list.awaitView { it is TextView && it.text.toString() == facility }!!.parent as View).findViewById<Switch>(R.id.pushSendSwitch)

    @Test
    fun theLastFacilityIsScrolledToAndSwitchedOnAndAnotherFoundAndSwitchedOff() {
        val root = standIn.openAccountDrawer()
        root.accountDrawer.requireView().clickText(root.getString(R.string.menu_update_notification_setting))
        val push = root.awaitStarted(AppNotificationSettingActivity::class.java)

        // Push is off on this device: the facilities show once it is switched on.
        val facilities = push.findViewById<View>(R.id.settingListLayout)
        // The facility list stays hidden while device push is off.
        assertEquals(View.GONE, facilities.visibility)
        push.findViewById<SwitchCompat>(R.id.pushSwitch).performClick()
        assertEquals(View.VISIBLE, facilities.visibility)

        // The areas stay folded; the last facility of the list is reached by scrolling down.
        settleMainLooper()
        assertEquals(View.GONE, push.findViewById<View>(R.id.groupList).visibility)
        // Scrolling to the bottom lays out the last row, so its switch can be found.
        push.findViewById<NestedScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
        switchOf(push.findViewById(R.id.itemList), "Station Mall South").performClick()
        // This returns once the server has any flag for 12; the value itself is asserted at the
        // end.
        awaitOnMain { pushOf(12) }
        // Lets pending main-thread work finish before the search opens.
        settleMainLooper()
        push.findViewById<View>(R.id.searchOpenButton).performClick()
        push.findViewById<EditText>(R.id.searchInput).setText("north")
        switchOf(push.findViewById(R.id.searchResultList), "Station Mall North").performClick()
        // not() turns false into true, and takeIf keeps only that, so the wait yields a value only
        // once facility 11's flag is false.
        awaitOnMain { pushOf(11)?.not()?.takeIf { it } }
        assertEquals(false, pushOf(11))
        assertEquals(true, pushOf(12))
    }
}
