package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.VanishingPointInfo
import jp.co.selvibex.wespo.view.PointView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each screen is started through its own launcher, as its callers start it, with the extras they
 * pass, and opens with its layout inside the shared shell.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityScreensTest {

    /** Runs a launcher from a host screen and opens the activity it asked for. */
    private fun open(launch: (Activity) -> Unit): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun Activity.showsLayout(): Boolean =
        findViewById<ViewGroup>(R.id.subActivityContainer).childCount == 1

    @Test
    fun eachScreenOpensWithItsLayoutAndTheExtrasItsCallersPass() {
        val launchers: List<(Activity) -> Unit> = listOf(
            { AppVersionActivity.start(it) },
            { WithdrawalCompleteActivity.start(it) },
            { LoginTypeSelectActivity.start(it) },
            { TopActivity.start(it) },
            { InputMailAddressActivity.start(it, "user@example.com") },
            { InputOnetimePasswordActivity.start(it, "user@example.com") },
            { UpdatePasswordActivity.start(it, 6000) },
            { WithdrawalCertificationActivity.start(it) },
            { CompleteUserInfoActivity.start(it) },
            { CardRegistrationCompleteActivity.start(it, true) },
            { OfflineBarcodeActivity.start(it) },
        )
        launchers.forEach { launch ->
            val screen = open(launch)
            assertTrue(screen.javaClass.simpleName, screen.showsLayout())
        }

        val complete = open { SendNicknameCompleteActivity.start(it, "user@example.com") }
        assertEquals("user@example.com", complete.findViewById<TextView>(R.id.textViewCompleteSubtitle).text.toString())

        val points = arrayListOf<VanishingPointInfo.VanishingPoint>()
        val confirmation = open { WithdrawalConfirmationActivity.start(it, 1200, points) }
        assertEquals(1200, confirmation.findViewById<PointView>(R.id.vanishingPointView).point)
    }
}
