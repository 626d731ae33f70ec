/*
 * Opens RootActivity's fifth tab with taro signed in and walks the good-deal screen. It closes the
 * first-visit dialog, uses the category list to filter the campaign list, and checks that an offer
 * row starts BannerWebSiteActivity with the offer's URL and title. Every wait goes through
 * awaitOnMain because the lists fill from server responses. The final idle check confirms the
 * lists stop scheduling layout work once settled.
 */
package serviceinfo

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.GoGoodDealDialogFragment
import com.google.android.material.tabs.TabLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BannerWebSiteActivity
import jp.co.selvibex.wespo.activity.RootActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandInServerRule
import testing.awaitOnMain
import testing.settleMainLooper

/** The Good deals tab in RootActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class GoodDealJobTest {
    @get:Rule
    val standIn = StandInServerRule()

    /**
     * Only laid-out rows are children, so an off-screen category is not found until the list is
     * scrolled to it.
     */
    private fun RecyclerView.rowNamed(name: String): View? = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(ViewIds.categoryNameUnselected)?.text?.toString() == name }

    @Test
    fun categoriesFilterCampaignsAndAnOfferOpensItsPage() {
        standIn.signInTaro()
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        // Index 4 is the fifth tab. The click waits until its custom view is enabled.
        awaitOnMain { root.findViewById<TabLayout>(R.id.tabs).getTabAt(4)?.customView?.takeIf { it.isEnabled } }!!.performClick()
        val goodDeal = awaitOnMain { root.supportFragmentManager.fragments.filterIsInstance<GoodDealFragment>().firstOrNull() }!!
        // Looked up by tag in GoodDealFragment's child manager. A null result fails the next
        // assertion with its message.
        val dialog = awaitOnMain { goodDeal.childFragmentManager.findFragmentByTag("GoGoodDealDialogFragment") as? GoGoodDealDialogFragment }
        assertNotNull("the first visit shows the good-deal dialog", dialog)
        dialog!!.requireView().findViewById<View>(ViewIds.closeButton).performClick()

        // first() throws if the charge fragment is not there once the dialog has closed.
        val charge = goodDeal.childFragmentManager.fragments.filterIsInstance<GoGoodDealChargeFragment>().first().requireView()
        val categories = charge.findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_CATEGORY_RECYCLER)
        val campaigns = charge.findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_CAMPAIGN_RECYCLER)
        val noCampaigns = charge.findViewById<View>(ViewIds.V_GO_GOOD_DEAL_CAMPAIGN_NO_CONTENT)

        // All four categories must be loaded before scrolling, or position 3 would not exist.
        awaitOnMain { categories.adapter?.takeIf { it.itemCount == 4 } }
        categories.scrollToPosition(3) // the user swipes to the last category
        awaitOnMain { categories.rowNamed("Shopping") }!!.performClick()
        // Shopping has no campaigns, so the no-content view must become visible.
        assertNotNull(awaitOnMain { noCampaigns.takeIf { it.visibility == View.VISIBLE } })
        categories.scrollToPosition(0)
        awaitOnMain { categories.rowNamed("Points") }!!.performClick()
        // Points must show the campaign list with exactly two items.
        assertNotNull(awaitOnMain { campaigns.takeIf { it.visibility == View.VISIBLE && it.adapter?.itemCount == 2 } }) // rows beyond the page lay out when scrolled to

        val offers = charge.findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_SERVICE_CHARGE_RECYCLER)
        awaitOnMain { offers.getChildAt(0) }!!.performClick()
        // nextStartedActivity only reads the intent; the banner activity itself is never built.
        val page = shadowOf(root).nextStartedActivity
        assertEquals(BannerWebSiteActivity::class.java.name, page.component?.className)
        assertEquals("http://127.0.0.1/otoku/charge", page.getStringExtra("url"))
        assertEquals("Charge at the station", page.getStringExtra("title"))

        // Runs pending main-thread work. The looper must then be idle, so nothing keeps requeuing
        // itself.
        settleMainLooper()
        assertTrue("the lists stop laying themselves out", shadowOf(Looper.getMainLooper()).isIdle)
    }
}
