/*
 * Adds a Mall Card with card_status 2 to taro, signs in, then stops the server and opens
 * OfflineBarcodeActivity with the offline-barcode shortcut's intent. It checks the barcode number
 * and that, of the two card rows, only the Mall Card shows its invalid layout.
 */
package jp.co.selvibex.wespo.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ShortcutHelper
import com.google.gson.JsonParser
import jp.co.selvibex.wespo.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.StandInServerRule
import testing.awaitOnMain

/** The barcode and the stored cards shown with no server, from the app's shortcut. */
@RunWith(RobolectricTestRunner::class)
class OfflineBarcodeJobTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Test
    fun shortcutShowsTheBarcodeAndMarksTheInvalidCard() {
        standIn.server.member("taro")!!.getAsJsonArray("cards").add(JsonParser.parseString(
            """{"kg_cd": "02", "kaiin_no": "0200000009", "card_status": 2, "card_name": "Mall Card", "cms_originator_ids": [2]}"""))
        standIn.signInTaro()
        // Stopped after sign-in, so the screen runs with no server at all.
        standIn.server.stop()

        // The intent comes from the shortcut's own info, so the activity starts as it would from
        // the shortcut.
        val intent = ShortcutHelper.ShortcutType.OfflineBarcodeShortcut.info.createIntent(RuntimeEnvironment.getApplication())
        val screen = Robolectric.buildActivity(OfflineBarcodeActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.offlineCardRecyclerView)
        // Waits for the second row, so both cards are laid out before they are read.
        awaitOnMain { list.getChildAt(1) }

        assertEquals("1000000001", screen.findViewById<TextView>(R.id.barcode_text).text.toString())
        // Row 0 must be the Station Card and row 1 the Mall Card added above.
        val (valid, invalid) = (0..1).map { list.getChildAt(it) }
        assertEquals("Station Card", valid.findViewById<TextView>(R.id.cardName).text.toString())
        assertEquals(View.VISIBLE, valid.visibility)
        assertEquals(View.GONE, valid.findViewById<View>(R.id.invalidLayout).visibility)
        assertEquals("Mall Card", invalid.findViewById<TextView>(R.id.cardName).text.toString())
        assertEquals(View.VISIBLE, invalid.findViewById<View>(R.id.invalidLayout).visibility)
    }
}
