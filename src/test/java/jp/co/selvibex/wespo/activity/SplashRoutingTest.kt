package jp.co.selvibex.wespo.activity

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import app.config.ApiConfig
import app.dialog.MaintenanceDialog
import app.dialog.OfflineDialogFragment
import app.dialog.UpdateRequiredDialogFragment
import app.prefs.AppPrefs
import app.repository.LocalRepository
import jp.co.selvibex.wespo.ViewIds
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** J1: where the launcher's SplashActivity leads, and how the start meets the server's refusals. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {
    private val server = StandInServer()

    @Before
    fun setUp() {
        server.start(0)
        ApiConfig.baseUrl = server.baseUrl
        AppPrefs.walkThroughVersion = 6
        AppPrefs.termsVersion = 1
        AppPrefs.isAgreedToTos = true
    }

    @After
    fun tearDown() = server.stop()

    /** The seeded member taro on this device, as the start finds one: token and cards stored. */
    private fun signInTaro() = runBlocking {
        AppPrefs.terminalId = "T-taro"
        LocalRepository().getOfflineInfo()
    }

    private fun <T> SplashActivity.await(what: (SplashActivity) -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what(this)?.let { return it }
            Thread.sleep(20)
        }
        fail("nothing came of the start"); throw AssertionError()
    }

    private fun startAndRoute(): String = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        .await { shadowOf(it).nextStartedActivity }.component!!.className

    private inline fun <reified F : Fragment> SplashActivity.awaitDialog(): F =
        await { a -> a.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.takeIf { it.view != null } }

    @Test
    fun routesByWhatTheUserHasDone() {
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
    }

    @Test
    fun maintenanceShowsTheMaintenanceDialog() {
        server.setMaintenance(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = splash.awaitDialog<MaintenanceDialog>()
        assertEquals("maintenance", dialog.tag)
    }

    @Test
    fun forcedUpdateOffersAMemberWithCardsTheBarcode() {
        signInTaro()
        server.setForcedUpdate(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = splash.awaitDialog<UpdateRequiredDialogFragment>()
        val skip = splash.await { dialog.requireView().findViewById<View>(ViewIds.skipButton).takeIf { it.visibility == View.VISIBLE } }
        skip.performClick()
        assertEquals(OfflineBarcodeActivity::class.java.name, splash.await { shadowOf(it).nextStartedActivity }.component!!.className)
    }

    @Test
    fun withoutNetworkTheOfflineDialogShows() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).clearAllNetworks()
        Robolectric.buildActivity(SplashActivity::class.java).setup().get().awaitDialog<OfflineDialogFragment>()
    }
}
