/*
 * Withdraws taro through the account drawer's other menu. It closes the menu once, then passes
 * confirmation, certification with a wrong and then the right password, and completion, ending at
 * TopActivity. Each activity is reached through awaitStarted on the previous one, so the steps
 * must keep this order. After the wrong password taro still exists on the server; after completion
 * taro is gone.
 */
package serviceinfo

import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.TopActivity
import jp.co.selvibex.wespo.activity.WithdrawalCertificationActivity
import jp.co.selvibex.wespo.activity.WithdrawalCompleteActivity
import jp.co.selvibex.wespo.activity.WithdrawalConfirmationActivity
import jp.co.selvibex.wespo.view.ValidationEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.StandInServerRule
import testing.accountDrawer
import testing.awaitOnMain
import testing.awaitStarted
import testing.openAccountDrawer
import testing.settleMainLooper

/** Withdrawal from the drawer's other menu. */
@RunWith(RobolectricTestRunner::class)
class WithdrawalJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun memberWithdrawsAfterAWrongPassword() {
        val root = standIn.openAccountDrawer()
        val account = root.accountDrawer
        // Each call clicks the drawer item again and waits for the menu fragment whose view
        // exists.
        fun otherMenu(): OtherAccountMenuFragment {
            account.requireView().findViewById<View>(R.id.otherMenuItem).performClick()
            return awaitOnMain { account.childFragmentManager.fragments.filterIsInstance<OtherAccountMenuFragment>().firstOrNull { it.view != null } }!!
        }
        otherMenu().requireView().findViewById<View>(R.id.closeButton).performClick()
        // Settling lets the close take effect, so the menu fragment is gone before the list is
        // checked.
        settleMainLooper()
        assertEquals(emptyList<Any>(), account.childFragmentManager.fragments.filterIsInstance<OtherAccountMenuFragment>())
        otherMenu().requireView().findViewById<View>(R.id.withdrawalMenuItem).performClick()

        val confirmation = root.awaitStarted(WithdrawalConfirmationActivity::class.java)
        // The expected message is the notice string parsed as legacy-mode HTML, compared as plain
        // text.
        assertEquals(Html.fromHtml(root.getString(R.string.withdrawal_notice), Html.FROM_HTML_MODE_LEGACY).toString(),
            confirmation.findViewById<TextView>(R.id.tvMessage).text.toString())
        // The checkbox is ticked before next is pressed.
        confirmation.findViewById<CheckBox>(R.id.confirmCheckBox).performClick()
        confirmation.findViewById<View>(R.id.nextButton).performClick()

        val certification = confirmation.awaitStarted(WithdrawalCertificationActivity::class.java)
        val password = certification.findViewById<ValidationEditText>(R.id.passwordInput)
        val withdraw = certification.findViewById<View>(R.id.agreeTextView)
        password.setText("Wrong1234")
        withdraw.performClick()
        // The server's rejection appears as the field's error text, and the account must still
        // exist.
        assertEquals(root.getString(R.string.withdrawal_certification_server_validation_error), awaitOnMain { password.error })
        assertNotNull(server.member("taro"))
        // The retry uses taro's actual password.
        password.setText("Passw0rd1")
        withdraw.performClick()

        val complete = certification.awaitStarted(WithdrawalCompleteActivity::class.java)
        complete.findViewById<View>(R.id.nextButton).performClick()
        complete.awaitStarted(TopActivity::class.java)
        // Once completion leads to TopActivity, taro's record must be removed from the server.
        assertNull(server.member("taro"))
    }
}
