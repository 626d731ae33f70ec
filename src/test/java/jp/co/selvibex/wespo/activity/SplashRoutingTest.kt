/*
 * Builds SplashActivity afresh for each case and checks where the start sends the user or which
 * dialog fragment it shows. startAndRoute waits for the started intent and returns its class name.
 * awaitDialog waits for a fragment of a given type that has a view. Each test changes server
 * state, AppPrefs or the network before building the activity, and passFirstStart runs before
 * every test.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.fragment.app.Fragment
import app.dialog.MaintenanceDialog
import app.dialog.OfflineDialogFragment
import app.dialog.UpdateRequiredDialogFragment
import app.prefs.AppPrefs
import jp.co.selvibex.wespo.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import testing.StandInServerRule
import testing.passFirstStart
import testing.awaitOnMain

/** Where the launcher's SplashActivity leads, and how the start meets the server's refusals. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Before
    fun setUp() {
        passFirstStart()
    }

    private fun signInTaro() = standIn.signInTaro()

    /**
     * Runs [what] against this activity through awaitOnMain and fails the test when it gives no
     * value.
     */
    private fun <T> SplashActivity.await(what: (SplashActivity) -> T?): T =
        awaitOnMain { what(this) } ?: throw AssertionError("nothing came of the start")

    private fun startAndRoute(): String = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        .await { shadowOf(it).nextStartedActivity }.component!!.className

    private inline fun <reified F : Fragment> SplashActivity.awaitDialog(): F =
        await { a -> a.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.takeIf { it.view != null } }

    @Test
    fun routesByWhatTheUserHasDone() {
        // With nothing changed, the start leads to TopActivity. Raising the server's terms version
        // to "2" routes to the terms screen, and that start stores 2 in AppPrefs.termsVersion. A
        // walkthrough version of 5, lower than the 6 stored after the walkthrough, then routes to
        // the walkthrough.
        assertEquals(TopActivity::class.java.name, startAndRoute())
        server.state.addProperty("service_term_version", "2")
        assertEquals(TermsOfServiceActivity::class.java.name, startAndRoute())
        assertEquals(2, AppPrefs.termsVersion)
        AppPrefs.walkThroughVersion = 5
        assertEquals(WalkThroughActivity::class.java.name, startAndRoute())
    }

    @Test
    fun signedInMemberReachesRoot() {
        signInTaro()
        assertEquals(RootActivity::class.java.name, startAndRoute())
        // The one-time password status is read before the push token is registered, once.
        assertEquals(listOf("get_onetime_password_status", "push_token"),
            server.requested.filter { it == "get_onetime_password_status" || it == "push_token" })
    }

    @Test
    fun maintenanceShowsTheMaintenanceDialog() {
        server.setMaintenance(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = splash.awaitDialog<MaintenanceDialog>()
        // The maintenance dialog is shown under the tag "maintenance".
        assertEquals("maintenance", dialog.tag)
    }

    @Test
    fun forcedUpdateOffersAMemberWithCardsTheBarcode() {
        signInTaro()
        server.setForcedUpdate(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = splash.awaitDialog<UpdateRequiredDialogFragment>()
        // The signed-in member has cards, and the wait holds until the dialog's skip button
        // becomes visible. Skipping opens the offline barcode screen.
        val skip = splash.await { dialog.requireView().findViewById<View>(ViewIds.skipButton).takeIf { it.visibility == View.VISIBLE } }
        skip.performClick()
        assertEquals(OfflineBarcodeActivity::class.java.name, splash.await { shadowOf(it).nextStartedActivity }.component!!.className)
    }

    @Test
    fun withoutNetworkTheOfflineDialogShows() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing every network on the ConnectivityManager shadow leaves the start with no
        // connection.
        shadowOf(connectivity).clearAllNetworks()
        Robolectric.buildActivity(SplashActivity::class.java).setup().get().awaitDialog<OfflineDialogFragment>()
    }
}
