/*
 * Opens the account drawer's mail-magazine menu and Station Card's shop list, then checks the
 * submit button and what is saved. Clicking North and then South leaves no shop ticked and submit
 * disabled. Clicking South again enables submit. After submitting, the server must hold North 0
 * and South 1, and reopening the card must show the same ticks.
 */
package jp.co.selvibex.wespo.activity

import android.view.View
import android.widget.CheckBox
import jp.co.selvibex.wespo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/** A card's mail magazine shops set from the account drawer. */
@RunWith(RobolectricTestRunner::class)
class MailMagazineJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    private fun MailMagazineSettingActivity.openCard(): MailMagazineDetailSettingActivity {
        // The card is opened by the text of its row, and the helper waits for the detail activity
        // to start.
        window.decorView.clickText("Station Card")
        return awaitStarted(MailMagazineDetailSettingActivity::class.java)
    }

    /**
     * Finds the shop's name text and reads the checkbox from that text's parent row.
     */
    private fun MailMagazineDetailSettingActivity.ticked(shop: String) =
        (window.decorView.awaitView { it is android.widget.TextView && it.text.toString() == shop }!!.parent as View)
            .findViewById<CheckBox>(R.id.checkReceive).isChecked

    @Test
    fun shopsAreUntickedThenOneIsChosen() {
        val root = standIn.openAccountDrawer()
        root.accountDrawer.requireView().clickText(root.getString(R.string.menu_update_magazine_setting))
        val settings = root.awaitStarted(MailMagazineSettingActivity::class.java)

        val detail = settings.openCard()
        val submit = detail.findViewById<View>(R.id.submitButton)
        detail.window.decorView.clickText("Station Mall North")
        detail.window.decorView.clickText("Station Mall South")
        assertFalse(submit.isEnabled)
        detail.window.decorView.clickText("Station Mall South")
        assertTrue(submit.isEnabled)
        submit.performClick()
        // Waits until the detail screen is finishing after the submit.
        awaitOnMain { detail.isFinishing.takeIf { it } }

        val shops = server.member("taro")!!.getAsJsonObject("magazines").getAsJsonObject("01").getAsJsonArray("sc_magazine_receive_settings")
            .associate { it.asJsonObject.get("select_item_value").asInt to it.asJsonObject.get("is_magazine_receive").asInt }
        // The server keys shops by select_item_value. North's click leaves 11 at 0 and South's net
        // choice leaves 12 at 1.
        assertEquals(mapOf(11 to 0, 12 to 1), shops)
        // Opening the card again from the same settings screen must show the saved choice.
        val reopened = settings.openCard()
        assertFalse(reopened.ticked("Station Mall North"))
        assertTrue(reopened.ticked("Station Mall South"))
    }
}
