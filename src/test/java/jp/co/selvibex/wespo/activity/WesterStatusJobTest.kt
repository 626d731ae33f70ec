/*
 * Opens WesterStatusActivity as RootActivity's centre button opens it. What it shows is compared
 * with data fetched straight from the repositories and the server's member record. openStatus
 * drives the root activity, builds the status screen from the intent it started and waits for the
 * card list's first row. The first test checks barcode, points, expirations and the expirations
 * screen. The second turns the phone while a card's rank loads, then taps close twice, checking
 * that one rank view appears and only the rank fragment closes.
 */
package jp.co.selvibex.wespo.activity

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repository.LocalRepository
import app.repository.PointRepository
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.PointView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import serviceinfo.RankInfoFragment
import testing.StandInServerRule
import testing.awaitOnMain
import testing.awaitStart
import testing.settleMainLooper

/** The centre button's status screen: barcode, points, the member's cards and their ranks. */
@RunWith(RobolectricTestRunner::class)
class WesterStatusJobTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Test
    fun centreButtonShowsBarcodePointsCardsAndExpirations() {
        standIn.signInTaro()
        runBlocking { LocalRepository().getOfflineCardInfoList() }
        // The Wester info is fetched here as the expected values for the screen, and its first
        // expiration entry is the one shown on the status screen.
        val info = runBlocking { PointRepository().fetchWesterInfo() }!!
        val expiring = info.expirationPoints.first()
        // The first card's points in the member record are what the card's rank sheet shows as
        // total money, formatted through number_divided_comma.
        val cardPoints = standIn.server.member("taro")!!.getAsJsonArray("cards")[0].asJsonObject.get("points").asInt

        val status = openStatus().get()
        val card = status.findViewById<RecyclerView>(R.id.card_list).getChildAt(0)

        assertEquals("1000000001", status.findViewById<View>(R.id.barcode_view).findViewById<TextView>(R.id.barcode_text).text.toString())
        assertEquals(info.point, status.findViewById<PointView>(R.id.total_point_view).point)
        assertEquals(status.getString(R.string.wester_status_expire_point, info.expireSoonPoint),
            status.findViewById<TextView>(R.id.expire_point_text).text.toString())
        assertTrue(status.findViewById<View>(R.id.expire_point_container).isShown)
        assertEquals(expiring.expirationDate, status.findViewById<TextView>(R.id.expiration_date_text).text.toString())
        assertEquals(expiring.point, status.findViewById<PointView>(R.id.expiration_point_view).point)
        // The first card is valid, so its invalid-card label is gone.
        assertEquals(View.GONE, card.findViewById<View>(R.id.invalidCardLabel).visibility)

        card.performClick()
        val total = awaitOnMain { status.findViewById<TextView>(R.id.totalMoneyText)?.takeIf { it.isShown } }
        assertEquals(status.getString(R.string.number_divided_comma, cardPoints), total?.text.toString())

        status.findViewById<View>(R.id.expiration_detail_link).performClick()
        val expirations = Robolectric.buildActivity(PointExpirationDateActivity::class.java, shadowOf(status).nextStartedActivity).setup().get()
        val list = expirations.findViewById<RecyclerView>(R.id.expirationPointRecyclerView)
        // Waiting for the child at the last index means every expiration row exists before the
        // dates are read in order and compared with the fetched list.
        awaitOnMain { list.getChildAt(info.expirationPoints.size - 1) }
        assertEquals(info.expirationPoints.map { it.expirationDate },
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.expiration_date).text.toString() })
    }

    @Test
    fun cardTurnedWhileLoadingShowsOneRankAndClosesOnceOnDoubleTap() {
        standIn.signInTaro()
        runBlocking { LocalRepository().getOfflineCardInfoList() }
        val status = openStatus()
        status.get().findViewById<RecyclerView>(R.id.card_list).getChildAt(0).performClick()
        // status.get() gives the current instance, which changes on recreate, so the rank fragment
        // is looked up anew on each call rather than held.
        fun rank() = status.get().supportFragmentManager.fragments.filterIsInstance<RankInfoFragment>().firstOrNull()?.view
        // The phone turns while the rank loads. While this holds the stand-in's request log, its
        // replies wait, as on a slow network.
        synchronized(standIn.server.requested) {
            // The rank fragment first shows its skeleton. After recreate, the restored fragment
            // must still be loading, with the skeleton shown and the card name hidden.
            awaitOnMain { rank()?.findViewById<View>(R.id.cardSkeletonLayout)?.takeIf { it.isShown } }
            status.recreate()
            settleMainLooper()
            assertTrue(rank()!!.findViewById<View>(R.id.cardSkeletonLayout).isShown)
            assertFalse(rank()!!.findViewById<View>(R.id.cardName).isShown)
        }
        // After the synchronized block, the looper is settled until total money shows. The
        // container must then hold exactly one rank view, not more after the turn.
        settleMainLooper { rank()?.findViewById<View>(R.id.totalMoneyText)?.isShown == true }
        assertEquals(1, rank()!!.findViewById<ViewGroup>(R.id.rankInfoViewContainer).childCount)

        val close = rank()!!.findViewById<View>(R.id.closeButton)
        close.performClick()
        // Tapped again while the card slides out.
        Handler(Looper.getMainLooper()).postDelayed({ close.performClick() }, 100)
        // Once both taps have settled, the fragment is gone and the activity is not finishing, so
        // the second tap did not close the status screen itself.
        settleMainLooper()
        assertNull(rank())
        assertFalse(status.get().isFinishing)
    }

    /** The status screen as the centre button opens it, with its card list shown. */
    private fun openStatus(): ActivityController<WesterStatusActivity> {
        // The centre button's click starts WesterStatusActivity from the root. awaitStart returns
        // that intent, so the status screen is built with the root's extras.
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        settleMainLooper()
        root.findViewById<View>(R.id.fab_button).performClick()
        val intent = root.awaitStart(WesterStatusActivity::class.java)
        val status = Robolectric.buildActivity(WesterStatusActivity::class.java, intent).setup()
        // The first card row must exist before the tests read or click it.
        awaitOnMain { status.get().findViewById<RecyclerView>(R.id.card_list).getChildAt(0) }
        settleMainLooper()
        return status
    }
}
