package jp.co.selvibex.wespo.activity

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.dialog.HomeScreenSettingDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import serviceinfo.HomeChangeFragment
import testing.StandInServerRule
import testing.awaitOnMain
import testing.settleMainLooper
import testing.shownTexts

/** The Home tab of RootActivity shows the home facility and changes it. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun homeShowsItsFacilityAndChangesIt() {
        // taro holds a second card, of Harbour Mall, which offers its own service.
        server.member("taro")!!.getAsJsonArray("cards").add(JsonParser.parseString(
            """{"kg_cd":"02","kaiin_no":"0200000001","card_status":1,"card_name":"Mall Card","cms_originator_ids":[2],"points":0}"""))
        // The service belongs to originator 2, so "Harbour guide" can only show once home becomes
        // Harbour Mall.
        server.state.getAsJsonArray("services").add(JsonParser.parseString(
            """{"id":2,"originator_id":2,"sort_no":1,"service_name":"Harbour guide","is_enabled":true,"transition_type":1,"url":"http://127.0.0.1/harbour"}"""))
        standIn.signInTaro()
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        val services = root.findViewById<View>(R.id.homeServiceAreaView)
        val banners = root.findViewById<View>(R.id.homeBannerView)
        // Banner visibility and "Floor guide" are awaited together, so the banner count below is
        // read only after the first home has loaded.
        assertNotNull(awaitOnMain { banners.takeIf { it.isShown && "Floor guide" in services.shownTexts() } })
        assertEquals(1, banners.findViewById<RecyclerView>(R.id.banner_recycler).adapter!!.itemCount)
        // taro has expiring points, and the campaign "Double points" is new and running.
        assertNotNull(awaitOnMain { root.findViewById<View>(R.id.expiring_point_text).takeIf { it.isShown } })
        // Tab index 4 must carry a badge, expected here for the new running campaign.
        assertTrue(root.findViewById<TabLayout>(R.id.tabs).getTabAt(4)!!.customView!!.findViewById<View>(R.id.tabBadgeView).isShown)

        root.findViewById<View>(R.id.homeChangeButton).performClick()
        // The wait ends only once the originator list has an adapter, so the search below runs on
        // a loaded fragment.
        val change = awaitOnMain {
            root.supportFragmentManager.fragments.filterIsInstance<HomeChangeFragment>().firstOrNull()
                ?.view?.takeIf { it.findViewById<RecyclerView>(R.id.originatorRecyclerView).adapter != null }
        }!!
        change.findViewById<View>(R.id.keywordSearchButton).performClick()
        change.findViewById<EditText>(R.id.searchEditText).setText("nowhere")
        settleMainLooper()
        // A keyword with no match must show exactly one "No results" text in the search layout.
        assertEquals(listOf("No results"), change.findViewById<View>(R.id.searchLayout).shownTexts().filter { it == "No results" })
        change.findViewById<EditText>(R.id.searchEditText).setText("harbour")
        val results = change.findViewById<RecyclerView>(R.id.searchResultRecyclerView)
        // Waits until the first search result is bound before clicking its select button.
        awaitOnMain { results.findViewHolderForAdapterPosition(0) }!!
            .itemView.findViewById<View>(R.id.changeListSelectButton).performClick()

        assertNotNull(awaitOnMain { "Harbour guide".takeIf { it in services.shownTexts() } })
        // Choosing the result saves originator 2 on the server and removes HomeChangeFragment from
        // Root.
        assertEquals(2, server.member("taro")!!.get("top_originator_id").asInt)
        assertTrue(root.supportFragmentManager.fragments.none { it is HomeChangeFragment })
    }

    @Test
    fun homeSettingListsTheOriginatorsWhenNoHomeIsChosen() {
        // Setting 0 makes the Home tab show homeSettingButton instead of a chosen home.
        server.member("taro")!!.addProperty("top_originator_id", 0)
        standIn.signInTaro()
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        awaitOnMain { root.findViewById<View>(R.id.homeSettingButton)?.takeIf { it.isShown } }!!.performClick()
        val setting = awaitOnMain {
            // The dialog is added under HomeFragment, so it is searched in HomeFragment's
            // childFragmentManager rather than Root's.
            root.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().childFragmentManager.fragments
                .filterIsInstance<HomeScreenSettingDialog>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.originatorRecyclerView)?.adapter
        }
        // Using setting?.itemCount means a missing dialog or adapter fails as null against 1.
        assertEquals(1, setting?.itemCount)
    }
}
