/*
 * Tests that ResponseDialogFactory.createDialog turns each ApiStatus into its own dialog class,
 * with the title and button labels set in the fragment's arguments. Expected text is read from the
 * app's string resources, not written out. The account-restricted dialog is also shown in a real
 * host activity under Robolectric, and tapping its action button finishes that host. A status the
 * factory does not know gives null.
 */
package app.analytics

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.dialog.MaintenanceDialog
import app.dialog.ServiceCenterCallDialog
import app.dialog.SimpleDialogFragment
import app.dialog.UpdateRequiredDialogFragment
import app.network.ApiStatus
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ApiResponseBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WespoApplication::class)
class ResponseDialogFactoryTest {

    /**
     * Reads the string through the Robolectric application, so each check compares against the
     * same resource the factory uses and still holds if the wording changes.
     */
    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun resultCodesPickTheirDialog() {
        // The cast makes the test fail with a ClassCastException if the factory picks a different
        // dialog class for this status.
        val badRequest = ResponseDialogFactory.createDialog(ApiStatus.Status400Code0, 0, null) as SimpleDialogFragment
        assertEquals(text(R.string.bad_request_dialog_title), badRequest.requireArguments().getString("title"))
        // For this status the request code kept in the arguments is 4000, even though the call
        // passes 0.
        assertEquals(4000, badRequest.requireArguments().getInt("requestCode"))
        // isCancelable is left at its default here and comes out false; the maintenance case below
        // passes true to show the flag is carried through.
        assertFalse(badRequest.isCancelable)

        val maintenance = ResponseDialogFactory.createDialog(ApiStatus.Status200Code10, 0, null, isCancelable = true) as MaintenanceDialog
        assertEquals(text(R.string.under_maintenance_dialog_title), maintenance.requireArguments().getString("title"))
        assertTrue(maintenance.isCancelable)

        // Only the dialog class is checked for the update-required status.
        assertTrue(ResponseDialogFactory.createDialog(ApiStatus.Status200Code11, 0, null) is UpdateRequiredDialogFragment)

        // The 7 inside RequestTimeout is not used to pick the dialog; a timeout offers retry as
        // the positive button and close as the negative one.
        val timeout = ResponseDialogFactory.createDialog(ApiStatus.RequestTimeout(7), 0, null) as SimpleDialogFragment
        assertEquals(text(R.string.request_timeout_dialog_title), timeout.requireArguments().getString("title"))
        assertEquals(text(R.string.retry), timeout.requireArguments().getString("positiveLabel"))
        assertEquals(text(R.string.close), timeout.requireArguments().getString("negativeLabel"))

        // Only the first contact has a name; the second is an empty Contact that should be
        // ignored.
        val desk = ApiResponseBase.Contact().apply { name = "Desk" }
        val restricted = ResponseDialogFactory.createDialog(
            ApiStatus.Status200Code31, 0, listOf(desk, ApiResponseBase.Contact())
        ) as ServiceCenterCallDialog
        assertEquals(text(R.string.account_restricted_dialog_title), restricted.requireArguments().getString("title"))
        // assertSame shows the first contact in the list is put into the arguments as that exact
        // object.
        assertSame(desk, restricted.requireArguments().getSerializable("contact"))
        // Closing the account-restricted dialog closes the screen behind it.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        restricted.show(host.supportFragmentManager, "dialog")
        // Runs the pending fragment transaction so the dialog's view exists before requireView is
        // called.
        shadowOf(Looper.getMainLooper()).idle()
        restricted.requireView().findViewById<TextView>(ViewIds.actionButton).performClick()
        // Lets any work the click posted run before checking that the host is finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(host.isFinishing)

        // Status 200 with the unknown result code 77 has no dialog, so the caller gets null.
        assertNull(ResponseDialogFactory.createDialog(ApiStatus.Unexpected(200, 77), 0, null))
    }
}
