/*
 * Exercises the coupon tab of RootActivity and CouponListActivity for a signed-in member whose
 * first start is already passed. Helpers find list rows by text and drive the hash-tag filter. The
 * first test filters by category and tag, opens a coupon's page, bookmarks it through the page's
 * JavaScript bridge, shares it, uses it and reopens it from the shared link. It checks the
 * server's member record after each step. The other tests check that closing CouponListActivity
 * ends its tag placement thread, and that an outside link opens the coupon.
 */
package jp.co.selvibex.wespo.fragment

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.decoration.HashTagView
import app.dialog.CouponUseDialog
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.CouponListActivity
import jp.co.selvibex.wespo.activity.RootActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import serviceinfo.CouponDetailFragment
import serviceinfo.CouponFilterFragment
import testing.StandInServerRule
import testing.passFirstStart
import testing.awaitOnMain
import testing.callBridge
import testing.openLink
import testing.shownFragment
import testing.startedIntent

/** The coupon tab, its filters and a coupon's page, for taro against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CouponJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Before
    fun setUp() {
        passFirstStart()
        standIn.signInTaro()
    }

    /** The row of [list] whose text view [id] reads [text], once the list shows it. */
    private fun row(list: RecyclerView, id: Int, text: String): View =
        awaitOnMain { list.children.firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == text } }
            ?: throw AssertionError("no row $text")

    /** Opens the hash-tag filter from the category row, types [typed], picks [picked] and searches. */
    private fun searchTags(root: RootActivity, coupons: CouponListFragment, typed: String, picked: String?) {
        // The first item of the category row opens the filter fragment. With [picked] null only
        // the typed text is searched. Otherwise the HashTagView carrying that tag is waited for
        // and clicked before searching.
        coupons.requireView().findViewById<RecyclerView>(ViewIds.categoryRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val filter = shownFragment<CouponFilterFragment>(root).requireView() as ViewGroup
        filter.findViewById<EditText>(R.id.inputHashTag).setText(typed)
        if (picked != null) {
            awaitOnMain { filter.descendants.filterIsInstance<HashTagView>().firstOrNull { it.tagString == picked } }!!.performClick()
        }
        filter.findViewById<View>(R.id.searchButton).performClick()
    }

    @Test
    fun filterOpenBookmarkShareAndUseACoupon() {
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        // Page 1 of the root pager holds the coupon list fragment.
        root.findViewById<ViewPager>(R.id.activity_root_view_pager).currentItem = 1
        val coupons = shownFragment<CouponListFragment>(root)
        val list = coupons.requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView)
        row(coupons.requireView().findViewById(ViewIds.categoryRecyclerView), ViewIds.CategoryName, "Food").performClick()

        // A tag that matches nothing gives the filtered not-found title, not the plain one.
        searchTags(root, coupons, "nomatch", null)
        val empty = coupons.requireView().findViewById<TextView>(ViewIds.emptyTitle)
        assertEquals(root.getString(R.string.coupon_list_not_found_title_filtered), awaitOnMain { empty.takeIf { it.isShown }?.text?.toString() })

        // Empty text with the "lunch" tag picked leaves the coupon "100 yen off lunch" in the
        // list.
        searchTags(root, coupons, "", "lunch")
        row(list, ViewIds.couponTitleText, "100 yen off lunch").performClick()
        val page = shownFragment<CouponDetailFragment>(root).requireView()
        // The page's web view is called through its "MyApp" bridge with a bookmark-on message, as
        // the page's script would call it. The server's bookmark list must then contain coupon
        // 101.
        callBridge(page.findViewById(ViewIds.webView), "MyApp", "bookmark", """{"bookmark":"on"}""")
        assertEquals(true, awaitOnMain { server.member("taro")!!.getAsJsonArray("coupon_bookmarks").any { it.asInt == 101 }.takeIf { it } })

        page.findViewById<View>(ViewIds.shareButton).performClick()
        // Share starts a chooser that wraps ACTION_SEND. Its text carries the coupon page's URL
        // percent-encoded inside a link parameter, so the check matches the encoded form.
        val chooser = startedIntent(root) { it.action == Intent.ACTION_CHOOSER }
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("link=http%3A%2F%2F127.0.0.1%2Fcoupon%2F101%3Fredirect%3D1"))

        // Using the coupon through the use dialog closes the detail fragment, records 101 in the
        // member's used coupons and shows the use snackbar.
        page.findViewById<View>(ViewIds.useButton).performClick()
        shownFragment<CouponUseDialog>(root).requireView().findViewById<View>(ViewIds.useButton).performClick()
        assertEquals(true, awaitOnMain { root.supportFragmentManager.fragments.none { it is CouponDetailFragment }.takeIf { it } })
        assertTrue(server.member("taro")!!.getAsJsonArray("used_coupons").any { it.asInt == 101 })
        assertEquals(root.getString(R.string.snackbar_msg_use_coupon), root.findViewById<TextView>(ViewIds.snackbar).text.toString())

        // Opening the shared text as a link brings back the coupon page, loaded from the same URL.
        val opened = shownFragment<CouponDetailFragment>(openLink(shared.getStringExtra(Intent.EXTRA_TEXT)!!)).requireView()
        assertEquals("http://127.0.0.1/coupon/101", shadowOf(opened.findViewById<WebView>(ViewIds.webView)).lastLoadedUrl)
    }

    @Test
    fun aClosedCouponListLeavesNoTagPlacementThread() {
        // Counts live threads that carry the tag placement thread's name. The count before opening
        // is the baseline.
        fun placementThreads() = Thread.getAllStackTraces().keys.count { it.name == "FilterHashTagViewPlacementThread" }
        val before = placementThreads()
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        CouponListActivity.start(home, null)
        val list = Robolectric.buildActivity(CouponListActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        // Back finishes the activity, and the controller then runs pause, stop and destroy. After
        // that the thread count must drop back to the baseline or below.
        list.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(list.get().isFinishing)
        list.pause().stop().destroy()
        assertNotNull(awaitOnMain { placementThreads().takeIf { it <= before } })
    }

    @Test
    fun aSharedCouponLinkOpenedFromOutsideShowsThatCouponAfterTheStart() {
        // The outside https link opens the coupon page, which loads from the server's local
        // address.
        val root = openLink("https://wespo.selvibex.co.jp/coupon/101?redirect=1")
        val page = shownFragment<CouponDetailFragment>(root).requireView()
        assertEquals("http://127.0.0.1/coupon/101", shadowOf(page.findViewById<WebView>(ViewIds.webView)).lastLoadedUrl)
    }
}
